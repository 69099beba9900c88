package com.renvorio.engineeredcomputation.storage.cell.persist;

import com.renvorio.engineeredcomputation.storage.cell.CellContents;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

/** The whole network in a single compressed NBT file, rewritten on every save. */
public final class BulkCellFile implements CellSaveStrategy {

    /**
     * Owned for this strategy's lifetime; every save replaces the whole file at this path.
     */
    private final Path file;
    private final CellRecords records;

    public BulkCellFile(Path file, CellRecords records) {
        this.file = file;
        this.records = records;
    }

    /** The cells stored in {@code file}, or nothing when there is no file yet. */
    public static Map<UUID, CellContents> read(Path file, CellRecords records) throws IOException {
        Map<UUID, CellContents> loaded = new HashMap<>();
        if (Files.exists(file)) {
            // A missing file yields an empty map rather than an error.
            records.decodeAll(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()), loaded);
        }
        return loaded;
    }

    @Override public String name() { return "bulk file"; }

    /** A bulk file rewrites everything, so an unchanged network has no file to touch. */
    @Override public SaveResult save(Map<UUID, CellContents> live, Set<UUID> dirty) throws IOException {
        // An empty dirty set writes nothing and reports zero files and zero bytes.
        if (dirty.isEmpty()) return new SaveResult(0, 0);
        Files.createDirectories(file.getParent());
        // The network is written to a sibling temp file and then moved over the real one, so a
        // failed write leaves the previous file intact.
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        NbtIo.writeCompressed(records.encodeAll(live), temp);
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        // Reports the size of the new file as the bytes written.
        return new SaveResult(1, Files.size(file));
    }

    @Override public Map<UUID, CellContents> load() throws IOException { return read(file, records); }

    @Override public DiskUsage usage() throws IOException {
        return Files.exists(file) ? new DiskUsage(1, Files.size(file)) : new DiskUsage(0, 0);
    }

    @Override public void close() { }
}
