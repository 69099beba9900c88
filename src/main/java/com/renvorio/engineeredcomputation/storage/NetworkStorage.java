/*
 * Combines a fixed list of cells into one storage. insert and extract fill a request by walking
 * the cells in a computed order, offering each cell only the part still missing and stopping once
 * enough has moved. Both orders are rebuilt on every call from each cell's current priority, role
 * and contents, so they follow cell changes even though the list itself never changes. getAmount
 * and collect visit every cell regardless of order.
 */
package com.renvorio.engineeredcomputation.storage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fixed snapshot of cells acting as one storage. Insertion walks
 * {@link #insertOrder}, extraction walks {@link #extractOrder}; amounts and
 * contents are summed over all cells.
 */
public final class NetworkStorage implements ItemStorage {

    /**
     * Has no cells, so insert, extract and getAmount all return 0 and collect adds nothing.
     */
    public static final NetworkStorage EMPTY = new NetworkStorage(List.of());

    private final List<CellInventory> cells;

    public NetworkStorage(List<CellInventory> cells) {
        // List.copyOf throws on null elements, and later edits to the caller's list do not reach
        // this storage.
        this.cells = List.copyOf(cells); // immutable snapshot
    }

    public List<CellInventory> getCells() {
        return cells;
    }

    // --- insert strategy ------------------------------------------------------

    @Override
    public long insert(ItemKey key, long amount, boolean simulate) {
        long moved = 0;
        for (CellInventory cell : insertOrder(key)) {
            // A request of 0 or less stops here before any cell is asked. For a request of 64
            // where the first cell takes 40, the next cell is asked for 24.
            if (moved >= amount) break;
            moved += cell.insert(key, amount - moved, simulate);
        }
        return moved;
    }

    public List<CellInventory> insertOrder(ItemKey key) {
        List<Ranked> unstocked = new ArrayList<>();
        List<Ranked> stocked = new ArrayList<>();
        for (int index = 0; index < cells.size(); index++) {
            var cell = cells.get(index);
            // The slot index is kept so ties fall back to the cells' original order.
            var ranked = new Ranked(cell, index, cell.getPriority(), cell.getRole());
            (cell.getAmount(key) > 0 ? stocked : unstocked).add(ranked);
        }
        // Cells already holding the key come first: highest priority, then
        // non-bulk before bulk, then slot order.
        stocked.sort(Comparator.comparingInt((Ranked ranked) -> -ranked.priority)
                .thenComparing(ranked -> ranked.role == StorageRole.BULK)
                .thenComparingInt(Ranked::index));

        // The rest: bulk last, then highest priority, role order, most free types, slot order.
        Map<Ranked, Long> freeTypes = new HashMap<>();
        // Free-type counts are read once per cell up front, so the comparator sees fixed values
        // during the sort. Ranked keys stay distinct because each carries a unique index.
        unstocked.forEach(ranked -> freeTypes.put(ranked, ranked.cell.getFreeTypes()));
        // An unstocked bulk cell of priority 5 still follows a variety cell of priority 0. Among
        // non-bulk cells of equal priority, role ordinal puts VARIETY before BALANCED.
        unstocked.sort(Comparator.comparing((Ranked ranked) -> ranked.role == StorageRole.BULK)
                .thenComparingInt(ranked -> -ranked.priority)
                .thenComparingInt(ranked -> ranked.role.ordinal())
                .thenComparingLong(ranked -> -freeTypes.get(ranked))
                .thenComparingInt(Ranked::index));

        // Every cell appears exactly once, with stocked cells ahead of unstocked ones.
        List<CellInventory> order = new ArrayList<>(cells.size());
        stocked.forEach(ranked -> order.add(ranked.cell));
        unstocked.forEach(ranked -> order.add(ranked.cell));
        return order;
    }

    // --- extract strategy -----------------------------------------------------

    @Override
    public long extract(ItemKey key, long amount, boolean simulate) {
        long moved = 0;
        for (CellInventory cell : extractOrder()) {
            if (moved >= amount) break;
            moved += cell.extract(key, amount - moved, simulate);
        }
        return moved;
    }

    /** Non-bulk cells before bulk ones, lowest priority first, then slot order. */
    public List<CellInventory> extractOrder() {
        List<Ranked> ranked = new ArrayList<>(cells.size());
        for (int index = 0; index < cells.size(); index++) {
            ranked.add(new Ranked(cells.get(index), index, cells.get(index).getPriority(),
                    cells.get(index).getRole()));
        }
        // Unlike insertion, this order ignores the key. Example: BALANCED at 0, VARIETY at 3 and
        // BULK at -1 are visited in that order, because bulk goes last despite its lower priority.
        ranked.sort(Comparator.comparing((Ranked cell) -> cell.role == StorageRole.BULK)
                .thenComparingInt(Ranked::priority)
                .thenComparingInt(Ranked::index));
        return ranked.stream().map(Ranked::cell).toList();
    }

    private record Ranked(CellInventory cell, int index, int priority, StorageRole role) {}

    @Override
    public long getAmount(ItemKey key) {
        return cells.stream().mapToLong(cell -> cell.getAmount(key)).sum();
    }

    @Override
    public void collect(Map<ItemKey, Long> into) {
        for (CellInventory cell : cells) {
            cell.collect(into);
        }
    }
}
