package com.renvorio.engineeredcomputation.storage.cell.persist;

import com.renvorio.engineeredcomputation.storage.cell.CellContents;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Writes the network's cells. The strategy owns its file for as long as it
 * lives and persists only when {@link #save} is called, so nothing ever writes
 * disk when {@code dirty} is empty.
 */
public interface CellSaveStrategy extends Closeable {

    /** Names the format. */
    String name();

    /**
     * Persists the cells whose ids are in {@code dirty}, reading their contents
     * from {@code live}. An id absent from {@code live} was deleted, and its
     * entry in the file must go with it.
     */
    SaveResult save(Map<UUID, CellContents> live, Set<UUID> dirty) throws IOException;

    /** Every cell the file holds. */
    Map<UUID, CellContents> load() throws IOException;

    /** The space the file occupies. */
    DiskUsage usage() throws IOException;

    /** What one {@link #save} call wrote. */
    record SaveResult(int filesWritten, long bytesWritten) { }

    /** The space one file set occupies. */
    record DiskUsage(int files, long bytes) { }
}
