/*
 * Floppy-era terminal that keeps two single-disk slots and acts as a storage host only while a
 * disk is in either slot. The anonymous host builds a fresh list of cell inventories from the
 * slots on each call. Putting in or taking out a disk resyncs clients and, on the server, signals
 * `StorageNetwork`. A change inside a disk marks the entity dirty and resyncs only when the packed
 * `CellStatus` differs from `syncedStatus`, the value recorded when the update tag was last built.
 */
package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.registration.ECTerminals;
import com.renvorio.engineeredcomputation.storage.CellInventory;
import com.renvorio.engineeredcomputation.storage.CellStatus;
import com.renvorio.engineeredcomputation.storage.EraDataCell;
import com.renvorio.engineeredcomputation.storage.StorageHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The floppy-era terminal: it holds two disk cells of its own and serves
 * them as its storage while at least one disk is inserted.
 */
public class TerminalDiskBlockEntity extends CraftingTerminalBlockEntity implements NetworkMember {

    public static final int SLOTS = 2;

    /**
     * The callback runs on every slot change, including the load from the tag.
     */
    private final ItemStackHandler disks = createDiskSlots(this::slotsChanged);
    /** The packed disk status last sent to clients; -1 before any sync. */
    private int syncedStatus = -1;

    private final StorageHost host = new StorageHost() {
        @Override
        public ComputerEra getEra() {
            // Always reports `FLOPPY`, whatever disks are inserted.
            return ComputerEra.FLOPPY;
        }

        @Override
        public boolean needsProcessor() {
            return false;
        }

        @Override
        public List<CellInventory> getCells() {
            // Builds a new list on each call. Slots for which `CellInventory.of` returns null are
            // skipped, so the list has zero to two cells.
            List<CellInventory> cells = new ArrayList<>();
            for (int i = 0; i < SLOTS; i++) {
                CellInventory cell = CellInventory.of(disks.getStackInSlot(i),
                        TerminalDiskBlockEntity.this::diskContentsChanged);
                if (cell != null) {
                    cells.add(cell);
                }
            }
            return cells;
        }
    };

    public TerminalDiskBlockEntity(BlockPos pos, BlockState state) {
        super(ECTerminals.TERMINAL_DISKS.get(), pos, state);
    }

    /** Two single-item slots that accept only terminal disks. */
    public static ItemStackHandler createDiskSlots(Runnable onChanged) {
        // Slots accept only terminal disks, one per slot, and report every change to `onChanged`.
        return new ItemStackHandler(SLOTS) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return EraDataCell.isTerminalDisk(stack);
            }

            @Override
            public int getSlotLimit(int slot) {
                return 1;
            }

            @Override
            protected void onContentsChanged(int slot) {
                onChanged.run();
            }
        };
    }

    public ItemStackHandler getDisks() {
        return disks;
    }

    @Override
    @Nullable
    public StorageHost getStorage() {
        // With both slots empty, the terminal offers no storage and no era.
        return hasDisk() ? host : null;
    }

    @Override
    @Nullable
    public ComputerEra getEra() {
        return hasDisk() ? ComputerEra.FLOPPY : null;
    }

    @Override
    public int powerCost(Level level, BlockPos pos) {
        // The power cost is the configured floppy terminal cost, even with no disk inserted.
        return ECConfig.cost(ECConfig.terminalKey(ComputerEra.FLOPPY));
    }

    private boolean hasDisk() {
        for (int i = 0; i < SLOTS; i++) {
            if (!disks.getStackInSlot(i).m_41619_()) {
                return true;
            }
        }
        return false;
    }

    /** Drops the inserted disks into the world and empties the slots. */
    public void dropDisks(Level level, BlockPos pos) {
        for (int i = 0; i < SLOTS; i++) {
            ItemStack disk = disks.getStackInSlot(i);
            if (!disk.m_41619_()) {
                // Drops a copy of the disk, then empties the slot.
                Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), disk.m_41777_());
                disks.setStackInSlot(i, ItemStack.f_41583_);
            }
        }
    }

    /**
     * The entity is always marked dirty, because the disk data changed even if its status did not.
     */
    private void diskContentsChanged() {
        m_6596_();
        // Only resync clients when the packed disk status has changed.
        if (CellStatus.pack(disks) != syncedStatus) {
            disksChanged();
        }
    }

    private void slotsChanged() {
        // Inserting or removing a disk always resyncs. Only on the server is `StorageNetwork` told
        // that the level changed.
        disksChanged();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            StorageNetwork.changed(f_58857_);
        }
    }

    private void disksChanged() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Server side only: sends the same state as both old and new with flag 3.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("disks", disks.serializeNBT());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("disks")) {
            // Without a "disks" key, the slots keep their current contents.
            disks.deserializeNBT(tag.m_128469_("disks"));
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // Records the status that goes out with this tag, so later content changes compare against
        // what clients last received.
        syncedStatus = CellStatus.pack(disks);
        return m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet is built from this entity's update tag, which also refreshes `syncedStatus`.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
