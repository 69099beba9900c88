package com.renvorio.engineeredcomputation.storage;

import java.util.Map;

/**
 * Anything that can hold items, counted per {@link ItemKey}.
 */
public interface ItemStorage {

    /** @return units actually inserted (may be less than requested). */
    long insert(ItemKey key, long amount, boolean simulate);

    /** @return units actually extracted (may be less than requested). */
    long extract(ItemKey key, long amount, boolean simulate);

    /**
     * Held count for the key; it is a long, so totals are not capped at an int.
     */
    long getAmount(ItemKey key);

    /** Collects all types currently held, with their amounts, into the map. */
    void collect(Map<ItemKey, Long> into);
}
