/*
 * Holds the floppy terminal's two disk bays and makes them network storage while at least one disk
 * is inserted. Both getStorage and getEra report nothing while the bays are empty. The slot
 * handler reports two kinds of change: a disk moving in or out, which plays a sound, syncs the
 * block and tells StorageNetwork, and a change to a slot's contents. The host's cells report data
 * changes through diskContentsChanged, which saves and resyncs only when the packed cell status
 * differs from the one last written to an update tag.
 */
package com.renvorio.engineeredcomputation.terminal.floppy;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.registration.ECTerminals;
import com.renvorio.engineeredcomputation.storage.StorageHost;
import com.renvorio.engineeredcomputation.storage.cell.CellBaySlots;
import com.renvorio.engineeredcomputation.storage.cell.CellInventory;
import com.renvorio.engineeredcomputation.storage.cell.CellStatus;
import com.renvorio.engineeredcomputation.storage.cell.EraDataCell;
import com.renvorio.engineeredcomputation.terminal.crafting.CraftingTerminalBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/** The terminal's disk bays. Contributes storage only while a disk is inserted. */
public class TerminalDiskBlockEntity extends CraftingTerminalBlockEntity implements NetworkMember
{
    /**
     * Bay indexes 0 and 1 match the values that FloppyTerminalBlock.bayAt returns.
     */
    public static final int SLOTS = 2;

    private final ItemStackHandler disks = createDiskSlots(this::slotsChanged, this::diskMoved);
    /**
     * While set, diskMoved plays no sound. Only dropDisks sets it.
     */
    private boolean quiet;
    /**
     * Holds -1 until getUpdateTag records the packed status that was actually sent.
     */
    private int syncedStatus = -1;

    /**
     * The host is offered to the network only while hasDisk is true.
     */
    private final StorageHost host = new StorageHost()
    {
        @Override
        public ComputerEra getEra()
        {
            return ComputerEra.FLOPPY;
        }

        @Override
        public boolean needsProcessor()
        {
            return false;
        }

        @Override
        public List<CellInventory> getCells()
        {
            // A new cell list is built on each call. Slots for which CellInventory.of returns null
            // are left out.
            List<CellInventory> cells = new ArrayList<>();
            for (int slot = 0; slot < SLOTS; slot++)
            {
                CellInventory cell = CellInventory.of(disks.getStackInSlot(slot), TerminalDiskBlockEntity.this::diskContentsChanged);
                if (cell != null)
                    cells.add(cell);
            }
            return cells;
        }
    };

    public TerminalDiskBlockEntity(BlockPos pos, BlockState state)
    {
        super(ECTerminals.TERMINAL_DISKS.get(), pos, state);
    }

    /** A slot set holding one terminal disk per bay. */
    public static ItemStackHandler createDiskSlots(Runnable onChanged, BiConsumer<ItemStack, Boolean> onMoved)
    {
        // A static factory: the caller supplies the change and move callbacks, and each bay takes
        // one item that passes EraDataCell.isTerminalDisk.
        return new CellBaySlots(SLOTS)
        {
            @Override
            public boolean isItemValid(int slot, ItemStack stack)
            {
                return EraDataCell.isTerminalDisk(stack);
            }

            @Override
            public int getSlotLimit(int slot)
            {
                return 1;
            }

            @Override
            protected void contentsChanged(int slot)
            {
                onChanged.run();
            }

            @Override
            protected void cellMoved(ItemStack cell, boolean inserted)
            {
                onMoved.accept(cell, inserted);
            }
        };
    }

    private void diskMoved(ItemStack disk, boolean inserted)
    {
        // Sounds are played at this block's position for inserts and removals, except during
        // dropDisks.
        if (!quiet)
            CellBaySlots.play(level, worldPosition, disk, inserted);
    }

    public ItemStackHandler getDisks()
    {
        return disks;
    }

    @Override
    public @Nullable StorageHost getStorage()
    {
        return hasDisk() ? host : null;
    }

    @Override
    public @Nullable ComputerEra getEra()
    {
        return hasDisk() ? ComputerEra.FLOPPY : null;
    }

    @Override
    public int powerCost(Level level, BlockPos pos)
    {
        // The power cost comes from the floppy-era terminal config, whether or not any disks are
        // inserted.
        return ECConfig.cost(ECConfig.terminalKey(ComputerEra.FLOPPY));
    }

    private boolean hasDisk()
    {
        for (int slot = 0; slot < SLOTS; slot++)
        {
            if (!disks.getStackInSlot(slot).isEmpty())
                return true;
        }
        return false;
    }

    /** Drops both disks as items and empties the bays; called when the block is removed. */
    public void dropDisks(Level level, BlockPos pos)
    {
        // quiet is reset after the loop, so later player moves play sounds again.
        quiet = true; // no bay sounds while the disks are dropped
        for (int slot = 0; slot < SLOTS; slot++)
        {
            ItemStack disk = disks.getStackInSlot(slot);
            if (!disk.isEmpty())
            {
                // A copy is dropped at the block's corner before the slot is emptied, so the
                // dropped item is separate from the stack the handler held.
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), disk.copy());
                disks.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
        quiet = false;
    }

    /** A disk's contents changed: persist, and sync only if the packed cell status changed. */
    private void diskContentsChanged()
    {
        // Every data change is saved, but a client update is sent only when the packed status
        // differs from what was last sent.
        setChanged();
        if (CellStatus.pack(disks) != syncedStatus)
            disksChanged();
    }

    /** A disk was inserted or removed: the network is told of the change. */
    private void slotsChanged()
    {
        // Inserts and removals always resync the block, and on the server they also tell
        // StorageNetwork that storage changed.
        disksChanged();
        if (level != null && !level.isClientSide)
            StorageNetwork.changed(level);
    }

    private void disksChanged()
    {
        setChanged();
        // A block update is sent from the server only, and it reaches clients through
        // getUpdatePacket.
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries)
    {
        super.saveAdditional(tag, registries);
        // The bays are saved under "disks", the same key that loadAdditional reads.
        tag.put("disks", disks.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries)
    {
        super.loadAdditional(tag, registries);
        // When "disks" is missing from the tag, the bays keep what they held before loading.
        if (tag.contains("disks"))
            disks.deserializeNBT(registries, tag.getCompound("disks"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries)
    {
        // Records the status going out now, so diskContentsChanged can tell whether a later change
        // needs another sync.
        syncedStatus = CellStatus.pack(disks);
        // The update tag carries the full saved data, disks included.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket()
    {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
