/*
 * Implements CellData by keeping only a UUID and a CELL_SUMMARY on the stack and looking up the
 * contents in CellStorage by that id on every read. Reads give zero or empty when the stack has no
 * id or storage has no cell for it. set creates a random id on the first write, updates storage,
 * then refreshes or clears the summary so the stack matches storage. migrate moves contents held
 * in the older component into storage the same way.
 */
package com.renvorio.engineeredcomputation.storage.cell;

import com.renvorio.engineeredcomputation.registration.ECDataComponents;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.Map;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A cell that carries only a UUID. Its contents live in {@link CellStorage},
 * and the stack asks for them by id.
 */
record UuidCellData(ItemStack stack, CellStorage storage) implements CellData {

    /**
     * Move contents kept in the stack's contents component into storage under
     * the stack's id. The component is always removed.
     */
    static void migrate(ItemStack stack, CellStorage storage) {
        CellContents contents = stack.get(ECDataComponents.CELL_CONTENTS.get());
        // Removed before the emptiness check, so even empty or absent contents leave no component
        // behind.
        stack.remove(ECDataComponents.CELL_CONTENTS.get());
        if (contents == null || contents.types() == 0) {
            return;
        }

        UUID id = stack.get(ECDataComponents.CELL_UUID.get());
        if (id == null) {
            // An existing id is reused; only a stack without one gets a random id.
            id = UUID.randomUUID();
        }
        // Storage is written before the id and summary are set on the stack, and the summary keeps
        // the type count and total count for readers that cannot reach storage.
        storage.setContents(id, contents, stack.getItem());
        stack.set(ECDataComponents.CELL_UUID.get(), id);
        stack.set(ECDataComponents.CELL_SUMMARY.get(), new CellSummary(contents.types(), contents.totalCount()));
    }

    private @Nullable CellStorage.Cell cell() {
        UUID id = stack.get(ECDataComponents.CELL_UUID.get());
        return id == null ? null : storage.find(id);
    }

    @Override
    public long amount(ItemKey key) {
        CellStorage.Cell cell = cell();
        return cell == null ? 0 : cell.amount(key);
    }

    @Override
    public int types() {
        CellStorage.Cell cell = cell();
        return cell == null ? 0 : cell.types();
    }

    @Override
    public long totalCount() {
        CellStorage.Cell cell = cell();
        return cell == null ? 0 : cell.totalCount();
    }

    @Override
    public void collect(Map<ItemKey, Long> into) {
        CellStorage.Cell cell = cell();
        if (cell != null) {
            cell.collect(into);
        }
    }

    @Override
    public void set(ItemKey key, long amount) {
        UUID id = stack.get(ECDataComponents.CELL_UUID.get());
        if (id == null) {
            // The new id is put on the stack before the storage write, so later calls find the
            // same id.
            id = UUID.randomUUID();
            stack.set(ECDataComponents.CELL_UUID.get(), id);
        }

        storage.set(id, key, amount, stack.getItem());

        CellStorage.Cell cell = storage.find(id);
        // When storage holds no cell for the id after the write, the stack loses both id and
        // summary and looks like a fresh cell.
        if (cell == null) {
            stack.remove(ECDataComponents.CELL_UUID.get());
            stack.remove(ECDataComponents.CELL_SUMMARY.get());
        } else {
            // The summary is rebuilt from storage after every write, so its counts follow the
            // stored contents.
            stack.set(ECDataComponents.CELL_SUMMARY.get(), new CellSummary(cell.types(), cell.totalCount()));
        }
    }

    @Override
    public CellContents snapshot() {
        CellStorage.Cell cell = cell();
        return cell == null ? CellContents.EMPTY : cell.snapshot();
    }
}
