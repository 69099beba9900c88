/*
 * Implements CellData from only the CELL_SUMMARY component, so type and item counts are available
 * without any contents: per-key amounts read 0, collect adds nothing, snapshot is empty and set
 * always throws. A missing summary reads as zero types and a zero count.
 */
package com.renvorio.engineeredcomputation.storage.cell;

import com.renvorio.engineeredcomputation.registration.ECDataComponents;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.Map;

import net.minecraft.world.item.ItemStack;

/**
 * Read-only view of a cell that knows only its summary counts; it exposes no
 * contents and cannot be changed.
 */
record SummaryCellData(ItemStack stack) implements CellData {

    private CellSummary summary() {
        return stack.getOrDefault(ECDataComponents.CELL_SUMMARY.get(), new CellSummary(0, 0));
    }

    @Override
    public long amount(ItemKey key) {
        return 0;
    }

    @Override
    public int types() {
        return summary().types();
    }

    @Override
    public long totalCount() {
        return summary().count();
    }

    @Override
    public void collect(Map<ItemKey, Long> into) {
    }

    @Override
    public void set(ItemKey key, long amount) {
        // Every write fails with IllegalStateException; changes must go through a CellData that
        // holds real contents.
        throw new IllegalStateException("Cell contents can only change on the server");
    }

    @Override
    public CellContents snapshot() {
        return CellContents.EMPTY;
    }
}
