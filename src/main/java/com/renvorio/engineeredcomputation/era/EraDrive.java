package com.renvorio.engineeredcomputation.era;

import com.mojang.serialization.Codec;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

/// A piece of an era's memory: a drive block and the number of slots it holds. Processor drives
/// also do the computing.
public enum EraDrive implements StringRepresentable {

    /**
     * Declaration order is the order of() and ComputerEra.drives() return. Names are also the
     * codec keys, so renaming one changes how saved values decode.
     */
    PUNCHCARD_VAULT      (ComputerEra.PUNCHCARD, "era1_drive",        4, false),

    DRUM_COMPUTER        (ComputerEra.DRUM, "era2_drive",             1, true),
    DRUM_BANK            (ComputerEra.DRUM, "era2_drum_bank",         2, false),

    TAPE_DRIVE           (ComputerEra.TAPE, "era3_drive",             1, false),

    DISK_MAINFRAME       (ComputerEra.DISK, "era4_drive",             1, true),
    DISK_BANK            (ComputerEra.DISK, "era4_disk_bank",         1, false),

    FLOPPY_WORKSTATION   (ComputerEra.FLOPPY, "era5_drive",           2, true),
    FLOPPY_BANK          (ComputerEra.FLOPPY, "era5_floppy_bank",     4, false);

    public static final Codec<EraDrive> CODEC = StringRepresentable.m_216439_(EraDrive::values);

    private final ComputerEra era;
    private final String name;
    private final int slots;
    private final boolean processor;

    @Nullable
    private EraDriveGeometry geometry;

    EraDrive(ComputerEra era, String name, int slots, boolean processor) {
        this.era = era;
        this.name = name;
        this.slots = slots;
        this.processor = processor;
    }

    public ComputerEra era() {
        return era;
    }

    public String blockName() {
        return name;
    }

    @Override
    public String m_7912_() {
        return name;
    }

    /// True on the machine that does the computing.
    public boolean isProcessor() {
        return processor;
    }

    public int slots() {
        return slots;
    }

    /// The drive's geometry, built once by {@link EraModelGeometry}.
    public EraDriveGeometry geometry() {
        // Built on first call and kept for the life of the constant.
        if (geometry == null) {
            geometry = EraModelGeometry.drive(this);
        }
        return geometry;
    }

    /// Every drive of an era, in declaration order.
    public static List<EraDrive> of(ComputerEra era) {
        // Stream.toList gives an unmodifiable list. Every era has at least one drive declared
        // here, so none gets an empty list.
        return Arrays.stream(values()).filter(drive -> drive.era == era).toList();
    }
}
