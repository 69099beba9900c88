package com.renvorio.engineeredcomputation.storage.cell;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.registration.ECSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Slots that hold cells, reporting each cell that goes in or comes out.
 */
public abstract class CellBaySlots extends ItemStackHandler
{
    /**
     * What each slot last held, by item, so a change can be told apart from a cell going in or out.
     */
    private Item[] held;

    protected CellBaySlots(int slots)
    {
        super(slots);
        // One entry per slot, null for an empty slot.
        held = new Item[slots];
    }

    @Override
    protected void onLoad()
    {
        // The array is rebuilt because loading can change the slot count. Filling it from the
        // loaded stacks means loading never counts as cells moving.
        held = new Item[getSlots()];
        for(int slot = 0; slot < getSlots(); slot++) held[slot] = getStackInSlot(slot).isEmpty()
                ? null : getStackInSlot(slot).getItem();
    }

    @Override
    protected final void onContentsChanged(int slot)
    {
        ItemStack now = getStackInSlot(slot);
        Item before = held[slot];
        // held is updated before any callback, so a callback that changes the slot again compares
        // against the current item.
        held[slot] = now.isEmpty() ? null : now.getItem();

        // A slot switching straight from one item to another reports only the insert, not the
        // removal of what it held.
        if(!now.isEmpty() && now.getItem() != before)
        {
            cellMoved(now, true);
        }
        else if(now.isEmpty() && before != null)
        {
            // The removed cell is reported as a new stack of its item. The data the removed stack
            // carried isn't in it.
            cellMoved(new ItemStack(before), false);
        }

        contentsChanged(slot);
    }

    /** Called after any slot changes. */
    protected abstract void contentsChanged(int slot);

    /**
     * Called when a slot takes a cell of a different item than it held, or when a slot is emptied —
     * not for changes of quantity of the same item.
     */
    protected void cellMoved(ItemStack cell, boolean inserted)
    {
    }

    /** Plays the insert or eject sound for a cell, on the server only. */
    public static void play(@Nullable Level level, BlockPos pos, ItemStack cell, boolean inserted)
    {
        SoundEvent sound = soundOf(cell, inserted);
        // Returning on the client means only the server plays the sound. A null player makes it
        // reach every nearby player.
        if(level == null || level.isClientSide || sound == null) return;

        // The pitch varies between 0.95 and 1.05 so repeated sounds don't all match.
        level.playSound(null, pos, sound, SoundSource.BLOCKS, 0.8F, 0.95F + level.random.nextFloat() * 0.1F);
    }

    private static @Nullable SoundEvent soundOf(ItemStack cell, boolean inserted)
    {
        // Only floppy-era cells have sounds. Every other cell moves silently.
        if(!(cell.getItem() instanceof EraDataCell type) || type.getEra() != ComputerEra.FLOPPY) return null;

        if(type.isTerminalDisk())
            return (inserted ? ECSounds.FLOPPY_35_INSERT : ECSounds.FLOPPY_35_EJECT).get();

        return (inserted ? ECSounds.FLOPPY_525_INSERT : ECSounds.FLOPPY_525_EJECT).get();
    }
}
