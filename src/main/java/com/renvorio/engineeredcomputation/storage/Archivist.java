package com.renvorio.engineeredcomputation.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tidies items between archive reels and the other non-bulk cells of a network.
 */
public final class Archivist
{
    /** A type not yet on a reel is imported only when at least this many stacks of it sit outside. */
    public static final int ARCHIVE_STACKS = 16;

    /** A reel type below this many stacks, with none left outside, is sent back to the other cells. */
    public static final int RETURN_STACKS = 2;

    private Archivist()
    {
    }

    /**
     * One archive run over the reels in order, moving at most {@code budget} items in total.
     * Sources for each reel are the non-bulk cells of no higher priority than the reel.
     */
    public static long run(NetworkStorage storage, List<CellInventory> reels, long budget)
    {
        long moved = 0;
        // Reels run in list order and share one budget, so earlier reels can use it all.
        for (CellInventory reel : reels)
        {
            if (moved >= budget) break;

            List<CellInventory> sources = new ArrayList<>();
            List<CellInventory> elsewhere = new ArrayList<>();
            for (CellInventory cell : storage.getCells())
            {
                // The reel is matched by stack identity. Bulk cells are never a source or a
                // destination.
                if (cell.getStack() == reel.getStack() || cell.getRole() == StorageRole.BULK) continue;
                elsewhere.add(cell);
                // Only equal or lower priority cells feed a reel, but remnants may go to any other
                // non-bulk cell.
                if (cell.getPriority() <= reel.getPriority()) sources.add(cell);
            }
            moved += tidy(reel, sources, elsewhere, budget - moved);
        }
        return moved;
    }

    private static long tidy(CellInventory reel, List<CellInventory> sources,
            List<CellInventory> elsewhere, long budget)
    {
        long moved = 0;
        // Both maps are snapshots taken once. Counts from several source cells are summed per
        // type.
        Map<ItemKey, Long> onReel = new HashMap<>();
        reel.collect(onReel);
        Map<ItemKey, Long> outside = new HashMap<>();
        sources.forEach(cell -> cell.collect(outside));

        // Pull outside stock of every type the reel already holds onto the reel.
        for (ItemKey key : onReel.keySet())
        {
            if (moved >= budget) break;
            if (outside.getOrDefault(key, 0L) > 0)
            {
                moved += move(key, Math.min(outside.get(key), budget - moved),
                        new NetworkStorage(sources), reel);
            }
        }

        // Send small remnants with no outside stock back to the other cells.
        NetworkStorage others = new NetworkStorage(elsewhere);
        for (Map.Entry<ItemKey, Long> entry : onReel.entrySet())
        {
            ItemKey key = entry.getKey();
            // Remnant threshold: with a max stack size of 64, a type under 128 items counts as
            // small.
            if (moved >= budget || entry.getValue() >= stacks(key, RETURN_STACKS)) continue;
            // Any stock of the type outside keeps it on the reel.
            if (outside.getOrDefault(key, 0L) > 0) continue;

            long amount = Math.min(reel.getAmount(key), budget - moved);
            // Simulate first so nothing leaves the reel that the other cells cannot take.
            long fits = others.insert(key, amount, true);
            if (fits > 0)
            {
                long taken = reel.extract(key, fits, false);
                others.insert(key, taken, false);
                moved += taken;
            }
        }

        // Import the biggest new type that has enough stock outside, if the reel has a free type slot.
        if (moved < budget && reel.getFreeTypes() > 0)
        {
            ItemKey biggest = null;
            for (Map.Entry<ItemKey, Long> entry : outside.entrySet())
            {
                if (onReel.containsKey(entry.getKey())
                        || entry.getValue() < stacks(entry.getKey(), ARCHIVE_STACKS)) continue;
                // Strict greater-than keeps the first of equal counts, and HashMap order decides
                // which comes first.
                if (biggest == null || entry.getValue() > outside.get(biggest)) biggest = entry.getKey();
            }
            // At most one new type per run.
            if (biggest != null)
            {
                moved += move(biggest, Math.min(outside.get(biggest), budget - moved),
                        new NetworkStorage(sources), reel);
            }
        }
        return moved;
    }

    private static long move(ItemKey key, long amount, NetworkStorage from, CellInventory reel)
    {
        // Capped by what the reel accepts, so the extracted amount can always be inserted.
        long fits = Math.min(amount, reel.insert(key, amount, true));
        if (fits <= 0) return 0;
        long taken = from.extract(key, fits, false);
        reel.insert(key, taken, false);
        return taken;
    }

    private static long stacks(ItemKey key, int stacks)
    {
        // Widened before multiplying. For example, 16 stacks of a 64-stack item is 1024.
        return (long) stacks * key.getMaxStackSize();
    }
}
