/*
 * Implements CellData over the stack's CELL_CONTENTS component, reading it again on every call,
 * with EMPTY used when the component is absent. set rebuilds the full contents map and stores a
 * new component, or removes the component when no entries are left.
 */
package com.renvorio.engineeredcomputation.storage.cell;

import com.renvorio.engineeredcomputation.registration.ECDataComponents;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

/**
 * Cell data held directly in the stack's contents component; every read
 * decodes the component again.
 */
record ComponentCellData(ItemStack stack) implements CellData {

    @Override
    public long amount(ItemKey key) {
        // Linear scan over the entries; a key that is not present gives 0.
        for (CellContents.Entry entry : snapshot().entries()) {
            if (entry.key().equals(key)) {
                return entry.count();
            }
        }
        return 0;
    }

    @Override
    public int types() {
        return snapshot().types();
    }

    @Override
    public long totalCount() {
        return snapshot().totalCount();
    }

    @Override
    public void collect(Map<ItemKey, Long> into) {
        for (CellContents.Entry entry : snapshot().entries()) {
            // merge adds to any count already in the map, so collecting several cells into one map
            // sums each key.
            into.merge(entry.key(), entry.count(), Long::sum);
        }
    }

    @Override
    public void set(ItemKey key, long amount) {
        // LinkedHashMap keeps the current entry order: a replaced key keeps its position and a new
        // key goes last.
        Map<ItemKey, Long> amounts = new LinkedHashMap<>();
        for (CellContents.Entry entry : snapshot().entries()) {
            amounts.put(entry.key(), entry.count());
        }

        if (amount > 0) {
            amounts.put(key, amount);
        } else {
            amounts.remove(key);
        }

        // An empty result removes the component rather than storing empty contents.
        if (amounts.isEmpty()) {
            stack.remove(ECDataComponents.CELL_CONTENTS.get());
        } else {
            stack.set(ECDataComponents.CELL_CONTENTS.get(), CellContents.of(amounts));
        }
    }

    @Override
    public CellContents snapshot() {
        return stack.getOrDefault(ECDataComponents.CELL_CONTENTS.get(), CellContents.EMPTY);
    }
}
