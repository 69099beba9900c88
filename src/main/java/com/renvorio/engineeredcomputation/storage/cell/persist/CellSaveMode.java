package com.renvorio.engineeredcomputation.storage.cell.persist;

import com.renvorio.engineeredcomputation.storage.cell.CellContents;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

/**
 * The supported cell-file formats.
 */
public enum CellSaveMode {
    /** All cells in one sectored file; a save rewrites only the cells that changed. */
    INDEXED("cells.ecc"),
    /** The whole network in a single compressed file, rewritten on every save. */
    BULK("cells.dat");

    private final String fileName;

    CellSaveMode(String fileName) {
        this.fileName = fileName;
    }

    /** The name of the file this format keeps. */
    public String fileName() {
        return fileName;
    }

    /** Opens this format's storage in {@code file}. */
    public CellSaveStrategy open(Path file, int sectorSize, CellRecords records) throws IOException {
        // Any constant other than INDEXED gets a bulk file.
        return this == INDEXED
                ? IndexedCellFile.open(file, sectorSize, records)
                : new BulkCellFile(file, records);
    }

    /** Reads the cells this format stores in {@code file}, or nothing when there is no such file. */
    public Map<UUID, CellContents> read(Path file, CellRecords records) throws IOException {
        // Static readers are used, so nothing is opened for writing and no file is created.
        return this == INDEXED
                ? IndexedCellFile.read(file, records)
                : BulkCellFile.read(file, records);
    }
}
