/*
 * Runs one storage drive multiblock: a bay of single-item cell slots, an optional nine-slot
 * storage bay and an optional terminal crafting grid, all saved to and loaded from NBT and dropped
 * when the structure is disassembled. Player clicks go through use and insertIntoBay, which map
 * the hit point to a bay slot, a terminal or the storage bay and open the matching menu or move an
 * item. Changes to slots or cell contents call back into the host so that it saves and, when the
 * packed cell status changes, resyncs to clients through writeSyncData. Each tick either
 * re-tallies the card catalogue for the punch-card era or, for bulk-role eras, archives reels into
 * the network's storage.
 */
package com.renvorio.engineeredcomputation.multiblock.era;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.EngineeredComputation;
import com.renvorio.engineeredcomputation.catalogue.CardDeckItem;
import com.renvorio.engineeredcomputation.catalogue.Catalogue;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockContext;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockState;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockStateHost;
import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.registration.ECCatalogue;
import com.renvorio.engineeredcomputation.registration.ECMultiblocks;
import com.renvorio.engineeredcomputation.storage.Archivist;
import com.renvorio.engineeredcomputation.storage.CellInventory;
import com.renvorio.engineeredcomputation.storage.CellStatus;
import com.renvorio.engineeredcomputation.storage.ECDataCells;
import com.renvorio.engineeredcomputation.storage.EraDataCell;
import com.renvorio.engineeredcomputation.storage.StorageHost;
import com.renvorio.engineeredcomputation.storage.StorageRole;
import com.renvorio.engineeredcomputation.terminal.CraftingGrid;
import com.renvorio.engineeredcomputation.terminal.TerminalFeatures;
import com.renvorio.engineeredcomputation.terminal.TerminalMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * Storage drive runtime: cell bay, optional storage bay and terminal crafting
 * grid, network membership, and the periodic card re-tally or tape archiving.
 */
public class EraDriveState implements MultiblockState, NetworkMember, StorageHost {

    /**
     * Sync-data keys; insertIntoBay reads FILLED_SLOTS on the client, so the key must match what
     * writeSyncData writes.
     */
    public static final String FILLED_SLOTS = "filled_slots";
    public static final String CELL_STATUS = "cell_status";
    public static final String CELL_TIERS = "cell_tiers";

    /** The storage bay's slot count. */
    public static final int STORAGE_BAY_SLOTS = 9;

    private final EraDrive drive;
    private final ComputerEra era;
    private final MultiblockStateHost host;
    /**
     * Slot count comes from drive.slots(); each slot holds at most one item and accepts only what
     * fitsBay allows.
     */
    private final ItemStackHandler cellSlots;
    /**
     * Non-null only when the drive's geometry has storage zones; every use is null-checked.
     */
    @Nullable
    private final SimpleContainer storageBay;
    /** The terminal's crafting grid — terminal-zoned drives with crafting only. */
    @Nullable
    private final CraftingGrid craftingGrid;
    /**
     * Packed cell status last written by writeSyncData; starts at -1 before any sync data is
     * written and is compared in cellContentsChanged.
     */
    private int syncedStatus = -1;
    /** Ticks until the next card-deck re-tally or tape archiving run. */
    private int archiveCountdown;

    public EraDriveState(EraDrive drive, MultiblockStateHost host) {
        this.drive = drive;
        this.era = drive.era();
        this.host = host;
        // Slot changes trigger a client sync through the host, not just a save mark.
        this.cellSlots = createCellSlots(drive, host::syncToClient);
        // The anonymous subclass forwards the bay's m_6596_ to the host so bay changes reach the
        // multiblock's saved state.
        this.storageBay = drive.geometry().storageZones().isEmpty() ? null
            : new SimpleContainer(STORAGE_BAY_SLOTS) {
                @Override
                public void m_6596_() {
                    super.m_6596_();
                    host.m_6596_();
                }
            };
        // A grid exists only when the geometry has terminal zones and the era's terminal features
        // enable crafting.
        this.craftingGrid = drive.geometry().terminalZones().isEmpty()
            || !TerminalFeatures.of(era).crafting() ? null
            : new CraftingGrid(host::m_6596_);
    }

    /** Single-item slots that accept only what fits the drive's bay; changes run {@code onChanged}. */
    static ItemStackHandler createCellSlots(EraDrive drive, Runnable onChanged) {
        ComputerEra era = drive.era();
        // The handler is sized from the current drive definition, so saved data with a different
        // slot count is reconciled in deserializeNBT.
        return new ItemStackHandler(drive.slots()) {
            @Override
            public void deserializeNBT(CompoundTag tag) {
                // Saved stacks in slots the drive no longer has are discarded with a warning.
                ItemStackHandler saved = new ItemStackHandler();
                saved.deserializeNBT(tag);
                for (int i = 0; i < getSlots(); i++) {
                    // Example: saved data with 6 slots loaded into a 4-slot drive copies slots 0
                    // to 3; loaded into an 8-slot drive, slots 6 and 7 are set to
                    // ItemStack.f_41583_.
                    stacks.set(i, i < saved.getSlots() ? saved.getStackInSlot(i) : ItemStack.f_41583_);
                }
                // Runs only when the saved data has more slots than the drive; each extra
                // non-empty stack is logged and not kept.
                for (int i = getSlots(); i < saved.getSlots(); i++) {
                    if (!saved.getStackInSlot(i).m_41619_()) {
                        EngineeredComputation.LOGGER.warn(
                            "Dropped {} from a {} drive slot that no longer exists",
                            saved.getStackInSlot(i), drive.m_7912_());
                    }
                }
                // Called after the slots are filled, as the base deserialization also does.
                onLoad();
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // The slot index is ignored: every slot has the same rule.
                return fitsBay(stack, era);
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

    /** Whether the edition's bay holds {@code stack} — cells, or card decks for the card era. */
    public static boolean fitsBay(ItemStack stack, ComputerEra era) {
        // The punch-card era accepts card decks only; every other era accepts only data cells of
        // that era.
        if (era == ComputerEra.PUNCHCARD) {
            return stack.m_41720_() instanceof CardDeckItem;
        }
        return EraDataCell.isCellOfEra(stack, era);
    }

    public EraDrive getDrive() {
        return drive;
    }
    @Override
    public int powerCost(Level level, BlockPos pos) {
        // The cost is a flat config value for this drive, independent of level and position;
        // chargedPerBlock returning false marks it as one charge for the structure.
        return ECConfig.cost(ECConfig.costKey(drive));
    }

    @Override
    public boolean chargedPerBlock() {
        return false;
    }

    @Override
    public ComputerEra getEra() {
        return era;
    }

    @Override
    @Nullable
    public StorageHost getStorage() {
        // The card era holds card decks, not cells, so it offers no storage.
        return era == ComputerEra.PUNCHCARD ? null : this;
    }

    @Override
    public boolean isProcessor() {
        return drive.isProcessor();
    }

    @Override
    public List<CellInventory> getCells() {
        // Slots whose stack CellInventory.of rejects are skipped, so the list can be shorter than
        // the slot count and is empty for an empty drive.
        List<CellInventory> cells = new ArrayList<>(cellSlots.getSlots());
        for (int slot = 0; slot < cellSlots.getSlots(); slot++) {
            // Each cell reports content changes through cellContentsChanged, so edits made through
            // the network reach the host.
            CellInventory cell = CellInventory.of(cellSlots.getStackInSlot(slot), this::cellContentsChanged);
            if (cell != null) {
                cells.add(cell);
            }
        }
        return cells;
    }

    private void cellContentsChanged() {
        // Always mark dirty; resync only when the packed cell status differs from what was sent.
        host.m_6596_();
        // Compared with the value recorded by the last writeSyncData, so repeated edits that leave
        // the packed status unchanged cost no sync.
        if (CellStatus.pack(cellSlots) != syncedStatus) {
            host.syncToClient();
        }
    }

    public ItemStackHandler getCellSlots() {
        return cellSlots;
    }

    @Nullable
    public Container getStorageBay() {
        return storageBay;
    }

    @Override
    public InteractionResult use(MultiblockContext ctx, Player player, BlockPos posInMultiblock, Vec3 hit) {
        // The filled-slot predicate lets bayAt pick among slots knowing which are filled.
        int slot = drive.geometry().bayAt(ctx.toTemplatePoint(player.m_146892_()), hit,
            s -> !cellSlots.getStackInSlot(s).m_41619_());
        // A sneak click on a filled slot pulls its single item into the player's hand; this branch
        // runs on both sides.
        if (player.m_36341_() && slot >= 0 && !cellSlots.getStackInSlot(slot).m_41619_()) {
            EraDataCell.giveToHand(player, cellSlots.extractItem(slot, 1, false));
            return InteractionResult.CONSUME;
        } else if (player instanceof ServerPlayer serverPlayer) {
            // Terminal hits take priority over the storage bay and the drive menu; craftingGrid
            // may be null, in which case the terminal opens without crafting.
            if (drive.geometry().isTerminal(hit)) {
                TerminalMenu.open(serverPlayer, ctx.toAbsolute(posInMultiblock),
                    ctx.definition().partBlock().m_49954_(), TerminalFeatures.of(era), craftingGrid);
                return InteractionResult.CONSUME;
            }
            BlockPos masterPos = ctx.masterPos();
            // The storage bay opens as a dispenser-style 3x3 menu, matching STORAGE_BAY_SLOTS of
            // 9.
            if (storageBay != null && drive.geometry().isStorage(hit)) {
                serverPlayer.m_5893_(new SimpleMenuProvider(
                    (id, inv, p) -> new DispenserMenu(id, inv, storageBay) {
                        @Override
                        public boolean m_6875_(Player player) {
                            // Validity is checked against the master position captured when the
                            // menu opened, so the menu closes once the player leaves reach of the
                            // drive.
                            return EraDriveMenu.isDriveInReach(player, masterPos);
                        }
                    }, Component.m_237115_("container.engineered_computation.storage_bay")));
                return InteractionResult.CONSUME;
            }
            // Any other hit opens the drive's own cell menu.
            EraDriveMenu.openDrive(serverPlayer, drive, cellSlots, masterPos,
                ctx.definition().partBlock().m_49954_());
        }
        // Also returned on the client, so the click is consumed on both sides even when nothing
        // opens there.
        return InteractionResult.CONSUME;
    }

    /**
     * Inserts the held stack into the empty bay slot under {@code hit}. Runs on
     * both sides: the client decides from the synced slot occupancy and only
     * reports success, the server performs the insert.
     */
    public static InteractionResult insertIntoBay(MultiblockPartBlockEntity part, Player player, InteractionHand hand,
                                                  Vec3 hit) {
        // Parts without a master, or whose definition maps to no drive, pass the click on.
        MultiblockPartBlockEntity master = part.getMaster();
        EraDrive drive = master == null ? null : ECMultiblocks.driveOf(master.getDefinition());
        // Held items the bay would refuse pass too, so other interactions can handle them.
        if (drive == null || !EraDriveState.fitsBay(player.m_21120_(hand), drive.era())) {
            return InteractionResult.PASS;
        }
        Level level = master.m_58904_();
        if (level == null) {
            return InteractionResult.PASS;
        }
        // Occupancy comes from the server state, or from the "filled_slots"
        // field in the client's sync data.
        EraDriveState state = null;
        IntPredicate filled;
        // On the client the bay contents are not known, so occupancy is read from the bitmask that
        // writeSyncData sent.
        if (level.f_46443_) {
            int synced = master.getClientSyncData().m_128451_(FILLED_SLOTS);
            // Bit s set means slot s is filled; for a mask of 5 (binary 101), slots 0 and 2 are
            // filled and slot 1 is free.
            filled = s -> (synced & 1 << s) != 0;
        } else if (master.getState() instanceof EraDriveState found) {
            state = found;
            filled = s -> !found.cellSlots.getStackInSlot(s).m_41619_();
        } else {
            return InteractionResult.PASS;
        }
        MultiblockContext ctx = master.getContext();
        int slot = drive.geometry().bayAt(ctx.toTemplatePoint(player.m_146892_()),
            ctx.toTemplatePoint(hit), filled);
        // A negative slot means the hit matched no bay slot; a filled slot cannot take another
        // item, since each slot's limit is 1.
        if (slot < 0 || filled.test(slot)) {
            return InteractionResult.PASS;
        } else if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        } else {
            // The item is taken from the player's hand and placed straight into the slot chosen
            // above.
            state.cellSlots.setStackInSlot(slot, EraDataCell.takeFromHand(player, hand));
            return InteractionResult.CONSUME;
        }
    }

    /** Drops the cells, the storage bay and the crafting grid contents at the master position. */
    @Override
    public void onDisassemble(MultiblockContext ctx) {
        BlockPos masterPos = ctx.masterPos();
        // Each stack is copied before dropping and the slot is then set to ItemStack.f_41583_, so
        // the state holds no items after disassembly.
        for (int slot = 0; slot < cellSlots.getSlots(); slot++) {
            ItemStack stack = cellSlots.getStackInSlot(slot);
            if (!stack.m_41619_()) {
                Containers.m_18992_(ctx.level(), masterPos.m_123341_(), masterPos.m_123342_(),
                    masterPos.m_123343_(), stack.m_41777_());
                cellSlots.setStackInSlot(slot, ItemStack.f_41583_);
            }
        }
        if (storageBay != null) {
            Containers.m_19002_(ctx.level(), masterPos, storageBay);
        }
        if (craftingGrid != null) {
            craftingGrid.dropContents(ctx.level(), masterPos);
        }
    }

    @Override
    @Nullable
    public IItemHandler getItemHandler(BlockPos posInMultiblock, @Nullable Direction side) {
        // Positions inside storage zones expose the storage bay through a new wrapper each call;
        // every other position exposes the cell slots, so automation inserting there meets fitsBay
        // and the one-item limit.
        return storageBay != null && drive.geometry().hasStorageAt(posInMultiblock)
            ? new InvWrapper(storageBay) : cellSlots;
    }

    @Override
    public void writeSyncData(CompoundTag tag) {
        // One bit per slot; slot 3 filled alone gives 8.
        int filled = 0;
        for (int slot = 0; slot < cellSlots.getSlots(); slot++) {
            if (!cellSlots.getStackInSlot(slot).m_41619_()) {
                filled |= 1 << slot;
            }
        }
        tag.m_128405_(FILLED_SLOTS, filled);
        // Four bits per slot, with a +1 bias so 0 reads as "no tier" and any
        // real tier is stored as tier+1.
        int tiers = 0;
        for (int slot = 0; slot < cellSlots.getSlots(); slot++) {
            // Slot s takes bits 4s to 4s+3; a tier 2 item in slot 1 adds (2+1) shifted by 4, which
            // is 48, and an empty or unknown slot adds 1 in its nibble.
            tiers |= (tierOf(cellSlots.getStackInSlot(slot)) + 1) << (slot * 4);
        }
        tag.m_128405_(CELL_TIERS, tiers);
        // Remember the status sent so cell changes only resync when it differs.
        syncedStatus = CellStatus.pack(cellSlots);
        tag.m_128405_(CELL_STATUS, syncedStatus);
    }

    /** The tier of {@code stack} for this drive's era, or {@code -1} when it has none. */
    private int tierOf(ItemStack stack) {
        // Card decks take their tier from the catalogue registry; the +1 bias in writeSyncData
        // relies on -1 meaning no tier.
        if (era == ComputerEra.PUNCHCARD) {
            return ECCatalogue.tierOf(stack.m_41720_());
        }
        // The tier is the item's index in the era's cell list, so list order defines tier order.
        List<? extends Supplier<EraDataCell>> tiers = ECDataCells.cellsOf(era);
        for (int i = 0; i < tiers.size(); i++) {
            if (stack.m_150930_(tiers.get(i).get())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void save(CompoundTag tag) {
        // Cells are saved through the handler, whose deserializeNBT copes with a changed slot
        // count on load.
        tag.m_128365_("cells", cellSlots.serializeNBT());
        if (storageBay != null) {
            // The bay contents are copied into a list first because ContainerHelper writes from a
            // list, not from a container.
            NonNullList<ItemStack> items = NonNullList.m_122780_(storageBay.m_6643_(), ItemStack.f_41583_);
            for (int slot = 0; slot < items.size(); slot++) {
                items.set(slot, storageBay.m_8020_(slot));
            }
            tag.m_128365_("storage_bay", ContainerHelper.m_18973_(new CompoundTag(), items));
        }
        if (craftingGrid != null) {
            tag.m_128365_("crafting_grid", craftingGrid.save());
        }
    }

    @Override
    public void load(CompoundTag tag) {
        // Each section loads only if its key is present; a missing key leaves that part's current
        // contents unchanged.
        if (tag.m_128441_("cells")) {
            cellSlots.deserializeNBT(tag.m_128469_("cells"));
        }
        // A saved storage bay is ignored when the drive no longer has storage zones, and the same
        // goes for the crafting grid.
        if (storageBay != null && tag.m_128441_("storage_bay")) {
            NonNullList<ItemStack> items = NonNullList.m_122780_(storageBay.m_6643_(), ItemStack.f_41583_);
            ContainerHelper.m_18980_(tag.m_128469_("storage_bay"), items);
            // Each slot is set one at a time, which also reaches the subclass override that
            // notifies the host.
            for (int slot = 0; slot < items.size(); slot++) {
                storageBay.m_6836_(slot, items.get(slot));
            }
        }
        if (craftingGrid != null && tag.m_128441_("crafting_grid")) {
            craftingGrid.load(tag.m_128469_("crafting_grid"));
        }
    }

    @Override
    public void tick(MultiblockContext ctx) {
        if (era == ComputerEra.PUNCHCARD) {
            // archiveCountdown starts at 0, so the first tick re-tallies; after that it is reset
            // to 20 and runs again once it counts back down to 0, every 20 ticks.
            if (--archiveCountdown > 0) {
                return;
            }
            archiveCountdown = 20;
            // Keep the card catalogue's tally in step with the drive's decks.
            if (Catalogue.retally(ctx.level(), ctx.masterPos(), cellSlots)) {
                host.m_6596_();
            }
            return;
        }
        // Bulk-role drives periodically archive their reels into the network's
        // storage, when tape archiving is enabled and the network is usable.
        if (StorageRole.of(era) == StorageRole.BULK
            && ECConfig.tapeArchiving() && --archiveCountdown <= 0) {
            // The countdown is reset before the early returns, so an empty drive or an unusable
            // network waits another 10 ticks before retrying.
            archiveCountdown = ARCHIVE_TICKS;
            // Reels are the drive's cells read through getCells, so the archivist's edits flow
            // back through cellContentsChanged.
            List<CellInventory> reels = getCells();
            if (reels.isEmpty()) {
                return;
            }
            StorageNetwork network = StorageNetwork.of(ctx.level(), ctx.masterPos());
            // Networks that are too large, mix conflicting eras or lack power are skipped until
            // the next run.
            if (network.isTooLarge()
                || !network.getConflictingEras().isEmpty()
                || !network.isPowered(ctx.level())) {
                return;
            }
            // Moves up to ARCHIVE_ITEMS items per run between the network storage and this drive's
            // reels.
            Archivist.run(network.getStorage(), reels, ARCHIVE_ITEMS);
        }
    }
    /** Items the archivist moves per run. */
    public static final int ARCHIVE_ITEMS = 128;
    /** Ticks between archiving runs. */
    public static final int ARCHIVE_TICKS = 10;
}
