package com.renvorio.engineeredcomputation.storage;

import com.renvorio.engineeredcomputation.era.ComputerEra;

import java.util.List;

/**
 * A block holding storage cells, tagged with its era. Eras that require a
 * processor report {@link #needsProcessor()} until the host is one.
 */
public interface StorageHost {

    ComputerEra getEra();

    /** Whether this host counts as the era's processor. */
    default boolean isProcessor() {
        // Hosts that keep this default are never processors, so in an era that requires one they
        // always report needsProcessor.
        return false;
    }

    /** True iff this host's era requires a processor and this host is not one. */
    default boolean needsProcessor() {
        return getEra().requiresProcessor() && !isProcessor();
    }

    /** The host's cells. */
    List<CellInventory> getCells();
}
