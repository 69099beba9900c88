package com.renvorio.engineeredcomputation.storage.cell;

import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.Map;

/**
 * Tallies of a cell's contents.
 */
interface CellData
{
    long amount(ItemKey key);

    int types();

    /**
     * The total is a long, like each amount, so adding many large counts isn't limited to int
     * range.
     */
    long totalCount();

    /** Collects everything stored, with its count, into {@code counts}. */
    void collect(Map<ItemKey, Long> counts);

    /** Sets the stored count of {@code key}. */
    void set(ItemKey key, long count);

    /** The cell's current contents as a {@link CellContents}. */
    CellContents snapshot();
}
