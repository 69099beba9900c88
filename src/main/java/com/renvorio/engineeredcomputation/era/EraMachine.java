package com.renvorio.engineeredcomputation.era;

import org.jetbrains.annotations.Nullable;

/// A machine of an era that is not a drive, with geometry built like a drive's.
public enum EraMachine {

    /**
     * Both belong to FLOPPY but are not drives, so ComputerEra.drives() never lists them. Their
     * geometry still uses the drive record.
     */
    CRAFTING_COMPUTER(ComputerEra.FLOPPY, "era5_crafting_computer"),
    DATA_PROCESSOR(ComputerEra.FLOPPY, "era5_data_processor");

    private final ComputerEra era;
    private final String name;

    @Nullable
    private EraDriveGeometry geometry;

    EraMachine(ComputerEra era, String name) {
        this.era = era;
        this.name = name;
    }

    public ComputerEra era() {
        return era;
    }

    public String blockName() {
        return name;
    }

    /// The machine's geometry, built once by {@link EraModelGeometry}.
    public EraDriveGeometry geometry() {
        // Built on first call and kept for the life of the constant.
        if (geometry == null) {
            geometry = EraModelGeometry.machine(this);
        }
        return geometry;
    }
}
