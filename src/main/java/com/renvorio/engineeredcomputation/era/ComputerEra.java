package com.renvorio.engineeredcomputation.era;

import com.mojang.serialization.Codec;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockOrientation;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/// The five computing eras, in progression order.
///
/// Each era groups the parts of one computer type: the terminal you operate it through, the
/// casing you stack, and the memory that goes in its drives.
public enum ComputerEra implements StringRepresentable {
    /**
     * Every era passes true for the terminal flag, so hasTerminal() holds for all five.
     */
    PUNCHCARD("era1", "punchcard", "relay", true),
    DRUM("era2", "magnetic_drum", "vacuum_tube", true),
    TAPE("era3", "magnetic_tape", "transistor", true),
    DISK("era4", "disk_pack", "integrated_circuit", true),
    FLOPPY("era5", "floppy_disk", "microprocessor", true);

    /**
     * The codec reads and writes each era by the string m_7912_ returns, its id, so renaming an id
     * changes what saved values decode to.
     */
    public static final Codec<ComputerEra> CODEC = StringRepresentable.m_216439_(ComputerEra::values);

    private final String id;
    private final String memoryName;
    private final String componentName;
    private final boolean terminal;

    @Nullable private Map<Direction, VoxelShape> terminalShapes;

    ComputerEra(String id, String memoryName, String componentName, boolean terminal) {
        this.id = id;
        this.memoryName = memoryName;
        this.componentName = componentName;
        this.terminal = terminal;
    }

    /// Whether this era's computers need a processor drive.
    public boolean requiresProcessor() {
        // Agrees with EraDrive: these three are the only eras that declare a drive with the
        // processor flag set.
        return this == DRUM || this == DISK || this == FLOPPY;
    }

    /// Whether computers of this era cable onto the computation network.
    ///
    /// Punch cards don't.
    public boolean onDataNetwork() {
        return this != PUNCHCARD;
    }

    public boolean hasTerminal() {
        return terminal;
    }

    @Override
    public String m_7912_() {
        return id;
    }

    /// The name of this era's memory.
    public String memoryName() {
        return memoryName;
    }

    /// The terminal's block name.
    public String terminalName() {
        return id + "_terminal";
    }

    /// The name of this era's guide; era 5's is the palm pilot.
    public String guideName() {
        // Other eras count from one: DISK has ordinal 3, so its guide is "guide_edition_4".
        return this == FLOPPY ? "palm_pilot" : "guide_edition_" + (ordinal() + 1);
    }

    public String casingName() {
        return id + "_casing";
    }

    public String componentName() {
        return componentName;
    }

    public Component displayName() {
        return Component.m_237115_("era.engineered_computation." + id);
    }

    public Component memoryDisplayName() {
        return Component.m_237115_("era.engineered_computation." + id + ".memory");
    }

    /// The drives built for this era's memory, in declaration order.
    public List<EraDrive> drives() {
        return EraDrive.of(this);
    }

    /// The terminal's shape rotated to face a horizontal direction. The shapes come from
    /// {@link EraModelGeometry}.
    public VoxelShape terminalShape(Direction facing) {
        // Built on first call, once per era, then reused. Only the four horizontal directions are
        // filled, so an up or down facing gets null from the EnumMap.
        if (terminalShapes == null) {
            VoxelShape north = EraModelGeometry.terminalNorth(this);

            Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                shapes.put(direction, MultiblockOrientation.rotateShape(north, direction));
            }
            // The field is set only after the map is filled, so if a rotation throws, it stays
            // null and the next call rebuilds.
            terminalShapes = shapes;
        }
        return terminalShapes.get(facing);
    }
}
