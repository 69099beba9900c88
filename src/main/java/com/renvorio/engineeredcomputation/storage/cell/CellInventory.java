package com.renvorio.engineeredcomputation.storage.cell;

import com.renvorio.engineeredcomputation.registration.ECDataComponents;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.storage.ItemStorage;
import com.renvorio.engineeredcomputation.storage.StorageRole;

import java.util.Map;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The storage view of a cell stack: reads, writes, extraction and the byte and
 * type limits of its cell type. The contents come from {@link CellStorage} on the
 * server, from the old contents component, or only from the
 * {@linkplain CellSummary summary} when no storage is reachable.
 */
public final class CellInventory implements ItemStorage {

    /**
     * Items are costed in whole bytes of eight items each; CellRestore.fittingCell uses the same
     * rate.
     */
    public static final int ITEMS_PER_BYTE = 8;

    private final ItemStack stack;
    private final EraDataCell cell;
    private final Runnable onChanged;
    private final CellData data;

    private CellInventory(ItemStack stack, EraDataCell cell, Runnable onChanged, CellData data) {
        this.stack = stack;
        this.cell = cell;
        this.onChanged = onChanged;
        this.data = data;
    }

    /**
     * The cell for this stack, changes written back through to the storage.
     *
     * @param onChanged run after every change
     */
    @Nullable
    public static CellInventory of(ItemStack stack, Runnable onChanged) {
        if (!(stack.getItem() instanceof EraDataCell cell))
            return null;
        var storage = CellStorage.get();
        if (storage == null) // not on the server thread
            return peek(stack);
        // Checked before migrate runs, so the callback below still fires for a stack that carried
        // the old contents component.
        boolean migrating = stack.has(ECDataComponents.CELL_CONTENTS.get());
        if (migrating)
            UuidCellData.migrate(stack, storage);
        var inventory = new CellInventory(stack, cell, onChanged, new UuidCellData(stack, storage));
        // Run only once the inventory exists, so the migrated contents get saved along with the
        // stack.
        if (migrating)
            onChanged.run(); // save the migrated contents
        return inventory;
    }

    /**
     * The cell for this stack without a change callback: for reading its contents and limits.
     */
    @Nullable
    public static CellInventory peek(ItemStack stack) {
        if (!(stack.getItem() instanceof EraDataCell cell))
            return null;
        var server = CellStorage.get();
        // The old component wins over storage; without a server the stack's summary is all there
        // is to read.
        CellData data = stack.has(ECDataComponents.CELL_CONTENTS.get()) ? new ComponentCellData(stack)
                : server != null ? new UuidCellData(stack, server)
                : new SummaryCellData(stack);
        return new CellInventory(stack, cell, () -> {
        }, data);
    }

    public ItemStack getStack() {
        return stack;
    }

    public CellContents getContents() {
        return data.snapshot();
    }

    public StorageRole getRole() {
        return StorageRole.of(cell.getEra());
    }

    public int getPriority() {
        return priority(stack);
    }

    public static int priority(ItemStack stack) {
        return stack.getOrDefault(ECDataComponents.PRIORITY.get(), 0);
    }

    public static void setPriority(ItemStack stack, int priority) {
        // Zero is the default, so the component is removed rather than stored; a stack set to 0
        // then matches one that was never set.
        if (priority == 0)
            stack.remove(ECDataComponents.PRIORITY.get());
        else
            stack.set(ECDataComponents.PRIORITY.get(), priority);
    }

    public int getTypes() {
        return data.types();
    }

    public long getFreeTypes() {
        // Clamped at 0, because a restored cell may hold more types than its type allows.
        return Math.max(0, getTotalTypes() - data.types());
    }

    /**
     * Whether the key is a cell that itself holds items; such cells are not inserted.
     */
    private static boolean holdsItems(ItemKey key) {
        // Only cells that hold items are refused; an empty cell can be stored like any other item.
        return key.getItem() instanceof EraDataCell && getContents(key.toStack(1)).types() > 0;
    }

    /**
     * The contents of this cell, or empty contents when the stack is no cell.
     */
    public static CellContents getContents(ItemStack stack) {
        var cell = peek(stack);
        return cell == null ? CellContents.EMPTY : cell.getContents();
    }

    public long getTotalBytes() {
        return cell.getTotalBytes();
    }

    /**
     * Bytes the items take (rounded up to a whole byte; partly used bytes
     * still take all 8 items) plus the bytes costed per distinct type used.
     */
    public long getUsedBytes() {
        long items = data.totalCount();
        // Rounds the item count up to a whole byte. For example, 13 items leave 3 unused, giving
        // (13 + 3) / 8 = 2 bytes; with 2 types at 8 bytes per type, used = 16 + 2 = 18.
        long entryBytes = (items + unusedItemCount(items)) / ITEMS_PER_BYTE;
        return (long) data.types() * cell.getBytesPerType() + entryBytes;
    }

    public long getTotalTypes() {
        return cell.getTotalTypes();
    }

    public boolean isBytesFull() {
        // Even with every byte allocated, a part-filled last byte still takes items, so the cell
        // is not full yet.
        return getUsedBytes() >= getTotalBytes() && unusedItemCount(data.totalCount()) == 0;
    }

    /**
     * True when no more distinct types fit.
     */
    public boolean isTypesFull() {
        return data.types() >= getTotalTypes();
    }

    /**
     * Items still storable in the bytes already allocated - no new byte needed.
     */
    private static long unusedItemCount(long items) {
        // For example, 13 items give 13 % 8 = 5, so 3 more fit; 0 or 16 items give 0.
        long rem = items % ITEMS_PER_BYTE;
        return rem == 0 ? 0 : ITEMS_PER_BYTE - rem;
    }

    /**
     * Whether one more distinct type fits: enough free bytes and a free type slot.
     */
    private boolean canHoldNewType(long freeBytes) {
        long bytesPerType = cell.getBytesPerType();
        long typesByBytes = freeBytes / bytesPerType;
        long freeTypeSlots = cell.getTotalTypes() - data.types();
        // After paying bytesPerType, at least one item must still fit. That needs a byte beyond
        // the type cost or leftover room in the last byte. For example, with 8 bytes per type and
        // 8 free bytes, 16 stored items fail but 13 pass. The free slot count can be negative on
        // an overfull cell.
        return (freeBytes > bytesPerType || (freeBytes == bytesPerType && unusedItemCount(data.totalCount()) > 0))
                && Math.min(typesByBytes, freeTypeSlots) > 0;
    }

    @Override
    public long insert(ItemKey key, long amount, boolean simulate) {
        // Non-positive amounts insert nothing. Cells that hold items are refused so that cells
        // never nest with contents.
        if (amount <= 0 || holdsItems(key))
            return 0;
        long current = data.amount(key);
        long freeBytes = cell.getTotalBytes() - getUsedBytes();
        // leftover space in already-allocated bytes takes any type
        long maxItems = Math.max(0, freeBytes * ITEMS_PER_BYTE + unusedItemCount(data.totalCount()));
        if (current == 0) { // a brand-new type
            if (!canHoldNewType(freeBytes))
                return 0;
            // A new type pays its byte cost out of the item budget. For example, 10 free bytes, 8
            // bytes per type and no leftover give 80 - 64 = 16 items.
            maxItems -= cell.getBytesPerType() * ITEMS_PER_BYTE;
            if (maxItems <= 0)
                return 0;
        }
        long inserted = Math.min(amount, maxItems);
        // A simulated call leaves the contents alone, and the callback runs only when something
        // actually changed.
        if (!simulate && inserted > 0) {
            data.set(key, current + inserted);
            onChanged.run();
        }
        return inserted;
    }

    @Override
    public long extract(ItemKey key, long amount, boolean simulate) {
        if (amount <= 0)
            return 0;
        long current = data.amount(key);
        // Capped at what is stored; an unknown key gives 0.
        long extracted = Math.min(amount, current);
        if (!simulate && extracted > 0) {
            data.set(key, current - extracted);
            onChanged.run();
        }
        return extracted;
    }

    @Override
    public long getAmount(ItemKey key) {
        return data.amount(key);
    }

    @Override
    public void collect(Map<ItemKey, Long> into) {
        data.collect(into);
    }

}
