package com.renvorio.engineeredcomputation.storage;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

/**
 * The fill state of a cell. Two bits per cell laid side by side, so one int carries a whole rack.
 */
public enum CellStatus
{
    /**
     * pack stores ordinals, so reordering these constants changes every packed value. Four
     * constants fit exactly in 2 bits.
     */
    EMPTY(),
    SPACE(),
    NEARLY_FULL(),
    FULL();

    /**
     * 2 bits per slot fit 16 slots in an int. Java masks shift distances to 5 bits, so slot 16
     * would shift by 0 and overlap slot 0.
     */
    private static final int BITS = 2;

    /**
     * FULL when both bytes and types are exhausted, SPACE when neither is, NEARLY_FULL otherwise.
     * EMPTY when the stack is not a cell.
     */
    public static CellStatus of(ItemStack stack)
    {
        // Read only, so the change callback does nothing.
        CellInventory cell = CellInventory.of(stack, () -> {});
        if (cell == null) return EMPTY;
        boolean bytes = cell.isBytesFull();
        boolean types = cell.isTypesFull();
        // Bytes full with types still free, or the reverse, gives NEARLY_FULL.
        return bytes && types ? FULL : !bytes && !types ? SPACE : NEARLY_FULL;
    }

    /** The whole rack as a packed int: slot {@code i} at bits {@code 2i}. */
    public static int pack(IItemHandler slots)
    {
        int packed = 0;
        for (int i = 0; i < slots.getSlots(); i++)
        {
            // For example, slot 3 FULL (ordinal 3) sets 3 << 6 = 192.
            packed |= of(slots.getStackInSlot(i)).ordinal() << (i * BITS);
        }
        return packed;
    }

    public static CellStatus unpack(int packed, int slot)
    {
        // The mask drops the sign bits that the arithmetic shift carries in for slot 15.
        return values()[(packed >> (slot * BITS)) & 0b11];
    }
}
