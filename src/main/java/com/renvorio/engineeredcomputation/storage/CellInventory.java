package com.renvorio.engineeredcomputation.storage;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Read-write view of an {@link EraDataCell} whose contents are stored in the stack's
 * {@link #CONTENTS cell_contents} tag.
 */
public final class CellInventory implements ItemStorage
{
    /** Items packed into one byte of cell storage. */
    public static final int ITEMS_PER_BYTE = 8;

    /**
     * Keys inside the item's tag. Renaming one orphans the data in existing cells.
     */
    private static final String CONTENTS = "cell_contents";
    private static final String PRIORITY = "priority";

    private final ItemStack stack;
    private final EraDataCell cell;
    private final Runnable onChanged;

    private CellInventory(ItemStack stack, EraDataCell cell, Runnable onChanged)
    {
        this.stack = stack;
        this.cell = cell;
        this.onChanged = onChanged;
    }

    /**
     * @param onChanged Invoked after every modification of {@code stack}, so a slot container can
     *                  write it back.
     * @return The cell wrapper, or {@code null} if {@code stack} is not an {@link EraDataCell}.
     */
    @Nullable
    public static CellInventory of(ItemStack stack, Runnable onChanged)
    {
        return stack.m_41720_() instanceof EraDataCell cell ? new CellInventory(stack, cell, onChanged) : null;
    }

    /** The underlying item, for callers that have to write the slot back themselves. */
    public ItemStack getStack()
    {
        return stack;
    }

    /**
     * The cell's contents. The decoded result is cached and only re-parsed when the stored tag
     * is a different object than the one decoded last.
     */
    public CellContents getContents()
    {
        Tag stored = stack.m_41783_() == null ? null : stack.m_41783_().m_128423_(CONTENTS);
        // Reference comparison: a tag edited in place keeps its identity and is not re-read.
        if (stored != decodedFrom)
        {
            decoded = decode(stored);
            decodedFrom = stored;
        }
        return decoded;
    }

    public StorageRole getRole()
    {
        return StorageRole.of(cell.getEra());
    }

    /** The cell's priority; 0 when unset. */
    public int getPriority()
    {
        return priority(stack);
    }

    public static int priority(ItemStack stack)
    {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : Mth.m_14045_(tag.m_128451_(PRIORITY),
                EraDataCell.MIN_PRIORITY, EraDataCell.MAX_PRIORITY);
    }

    public static void setPriority(ItemStack stack, int priority)
    {
        // Zero is stored by removing the key rather than writing 0.
        if (priority == 0) stack.m_41749_(PRIORITY);
        else stack.m_41784_().m_128405_(PRIORITY, priority);
    }

    /** Catalog slots still open, never negative. */
    public long getFreeTypes()
    {
        // Clamped because decoded contents may list more types than the cell allows.
        return Math.max(0, getTotalTypes() - getContents().types());
    }

    /** Decodes the contents of {@code stack} without caching. */
    public static CellContents getContents(ItemStack stack)
    {
        // Bypasses the per-instance cache.
        return decode(stack.m_41783_() == null ? null : stack.m_41783_().m_128423_(CONTENTS));
    }

    /** This era's cell capacity in bytes. Constant for a given cell item. */
    public long getTotalBytes()
    {
        return cell.getTotalBytes();
    }

    /** Bytes the stored items and their catalog entries occupy. */
    public long getUsedBytes()
    {
        return getUsedBytes(getContents());
    }

    public long getTotalTypes()
    {
        return cell.getTotalTypes();
    }

    /** Whether every byte is used and the last item byte has no room left. */
    public boolean isBytesFull()
    {
        CellContents contents = getContents();
        // Full needs the bytes used up and also no slack left in the last item byte.
        return getUsedBytes(contents) >= getTotalBytes() && unusedItemCount(contents.totalCount()) == 0;
    }

    /** Can the type budget admit another type at all? */
    public boolean isTypesFull()
    {
        return getContents().types() >= getTotalTypes();
    }

    /**
     * Bytes occupied by {@code contents}: the total item count packed {@link #ITEMS_PER_BYTE} to a
     * byte and rounded up to whole bytes, plus the catalog cost of every type.
     */
    private long getUsedBytes(CellContents contents)
    {
        long items = contents.totalCount();
        // Worked example: 13 items leave 3 slots unused, so (13 + 3) / 8 = 2 item bytes. With 2
        // types at 8 bytes each, used = 16 + 2 = 18.
        long itemBytes = (items + unusedItemCount(items)) / ITEMS_PER_BYTE;
        return (long) contents.types() * cell.getBytesPerType() + itemBytes;
    }

    /** How many more items the current item bytes can absorb before the byte count must grow. */
    private static long unusedItemCount(long items)
    {
        // 13 items give remainder 5 and 3 unused. 16 items give 0.
        long remainder = items % ITEMS_PER_BYTE;
        return remainder == 0 ? 0 : ITEMS_PER_BYTE - remainder;
    }

    /**
     * Can {@code freeBytes} open another catalog entry and still leave room to count one item,
     * within the type budget?
     */
    private boolean canHoldNewType(CellContents contents, long freeBytes)
    {
        long bytesPerType = cell.getBytesPerType();
        // A new type is bounded by both the bytes it needs and the remaining type budget.
        long types = Math.min(freeBytes / bytesPerType, cell.getTotalTypes() - contents.types());
        // Exactly bytesPerType free leaves no whole byte for items, so the new entry then needs
        // slack in the partial last byte. With 8 free bytes and a per-type cost of 8, 13 stored
        // items (3 slack) pass and 16 fail.
        return (freeBytes > bytesPerType || freeBytes == bytesPerType
                && unusedItemCount(contents.totalCount()) > 0) && types > 0;
    }

    @Override
    public long insert(ItemKey key, long amount, boolean simulate)
    {
        // Cells never go inside cells, and non-positive amounts do nothing.
        if (amount <= 0 || key.getItem() instanceof EraDataCell) return 0;
        CellContents contents = getContents();
        Map<ItemKey, Long> amounts = toMap(contents);
        long current = amounts.getOrDefault(key, 0L);
        long freeBytes = cell.getTotalBytes() - getUsedBytes(contents);
        // The free bytes buy items outright, plus whatever fits in the slack of an
        // already-partial last byte.
        long room = Math.max(0, freeBytes * ITEMS_PER_BYTE + unusedItemCount(contents.totalCount()));

        if (current == 0)
        {
            // A new catalog entry: it must fit the type and byte budgets, and its cost comes out
            // of the item room.
            if (!canHoldNewType(contents, freeBytes)) return 0;
            // Continuing the example, an 8-byte entry costs 64 items of room: 1907 - 64 = 1843.
            room -= cell.getBytesPerType() * ITEMS_PER_BYTE;
            if (room <= 0) return 0;
        }
        // A simulated call returns the same count without writing.
        long inserted = Math.min(amount, room);
        if (!simulate && inserted > 0)
        {
            // A new type is appended after existing ones in the LinkedHashMap.
            amounts.put(key, current + inserted);
            write(amounts);
        }
        return inserted;
    }

    @Override
    public long extract(ItemKey key, long amount, boolean simulate)
    {
        if (amount <= 0) return 0;
        Map<ItemKey, Long> amounts = toMap(getContents());
        long current = amounts.getOrDefault(key, 0L);
        long extracted = Math.min(amount, current);
        if (!simulate && extracted > 0)
        {
            // Taking the whole count drops the entry, which frees its type slot and catalog bytes.
            if (extracted == current) amounts.remove(key);
            else amounts.put(key, current - extracted);
            write(amounts);
        }
        return extracted;
    }

    @Override
    public long getAmount(ItemKey key)
    {
        for (CellContents.Entry entry : getContents().entries())
        {
            if (entry.key().equals(key)) return entry.count();
        }
        return 0;
    }

    @Override
    public void collect(Map<ItemKey, Long> into)
    {
        for (CellContents.Entry entry : getContents().entries())
        {
            // Merges into existing counts, so several cells can be collected into one map.
            into.merge(entry.key(), entry.count(), Long::sum);
        }
    }

    /** Contents keyed by item, in the cell's own entry order. */
    private static Map<ItemKey, Long> toMap(CellContents contents)
    {
        Map<ItemKey, Long> amounts = new LinkedHashMap<>();
        for (CellContents.Entry entry : contents.entries())
        {
            amounts.put(entry.key(), entry.count());
        }
        return amounts;
    }

    /** Re-encodes the catalog onto the cell, removing the tag when it is empty. */
    private void write(Map<ItemKey, Long> amounts)
    {
        // An emptied cell keeps no contents tag, which decodes back to EMPTY.
        if (amounts.isEmpty())
        {
            stack.m_41749_(CONTENTS);
        }
        else
        {
            // If encoding yields no result, the tag is left as it was, yet onChanged still runs.
            CellContents.CODEC.encodeStart(NbtOps.f_128958_, CellContents.of(amounts))
                    .result()
                    .ifPresent(encoded -> stack.m_41784_().m_128365_(CONTENTS, encoded));
        }
        onChanged.run();
    }

    private static CellContents decode(@Nullable Tag stored)
    {
        // An unparsable tag reads as empty instead of throwing.
        return stored == null ? CellContents.EMPTY
                : CellContents.CODEC.parse(NbtOps.f_128958_, stored).result().orElse(CellContents.EMPTY);
    }

    /** Tag decoded last; a different tag object marks the cache stale. */
    @Nullable
    private Tag decodedFrom;
    /**
     * With no tag, stored is null, which equals the initial decodedFrom, so nothing is decoded.
     */
    private CellContents decoded = CellContents.EMPTY;
}
