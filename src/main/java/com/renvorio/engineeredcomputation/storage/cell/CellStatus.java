package com.renvorio.engineeredcomputation.storage.cell;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * How full a cell is. Four states per cell, packed two bits per slot so a whole
 * storage reports in a single integer.
 */
public enum CellStatus {
    EMPTY,
    SPACE,
    NEARLY_FULL,
    FULL;

    private static final int BITS = 2;

    /**
     * The status of a cell, straight off its stack.
     */
    public static CellStatus of(ItemStack stack) {
        var cell = CellInventory.peek(stack);
        if (cell == null)
            return EMPTY;
        boolean bytes = cell.isBytesFull();
        boolean types = cell.isTypesFull();
        // Both limits reached gives FULL, neither gives SPACE, and one of them gives NEARLY_FULL.
        // A cell with no items is SPACE; only a slot without a cell is EMPTY.
        return bytes && types ? FULL : !bytes && !types ? SPACE : NEARLY_FULL;
    }

    /**
     * Every slot of a handler packed into one integer, first slot in the lowest bits.
     */
    public static int pack(IItemHandler slots) {
        int packed = 0;
        for (int slot = 0; slot < slots.getSlots(); slot++)
            packed |= of(slots.getStackInSlot(slot)).ordinal() << (slot * BITS);
        return packed;
    }

    public static CellStatus unpack(int packed, int slot) {
        // The mask drops the sign bits that >> spreads when slot 15 is FULL.
        return values()[(packed >> (slot * BITS)) & 0b11];
    }
}
