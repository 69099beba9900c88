package com.renvorio.engineeredcomputation.multiblock.drive;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.EngineeredComputation;
import com.renvorio.engineeredcomputation.catalogue.deck.CardDeckItem;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockContext;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockState;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockStateHost;
import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.registration.ECDataCells;
import com.renvorio.engineeredcomputation.registration.ECMultiblocks;
import com.renvorio.engineeredcomputation.storage.Archivist;
import com.renvorio.engineeredcomputation.storage.StorageHost;
import com.renvorio.engineeredcomputation.storage.StorageRole;
import com.renvorio.engineeredcomputation.storage.cell.CellBaySlots;
import com.renvorio.engineeredcomputation.storage.cell.CellInventory;
import com.renvorio.engineeredcomputation.storage.cell.CellStatus;
import com.renvorio.engineeredcomputation.storage.cell.EraDataCell;
import com.renvorio.engineeredcomputation.terminal.TerminalFeatures;
import com.renvorio.engineeredcomputation.terminal.TerminalMenu;
import com.renvorio.engineeredcomputation.terminal.crafting.CraftingGrid;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * State for the {@link EraDrive} multiblock: a rack of cell bays, optionally
 * with a terminal and/or a storage bay.
 * <p>
 * The cells are managed through this state directly; clicking the drive opens
 * the terminal, the storage bay or the drive menu depending on where it was hit.
 */
public class EraDriveState implements MultiblockState, NetworkMember, StorageHost {

    /** Synced bay bitmask: bit n set = bay n holds a cell. */
    public static final String FILLED_SLOTS = "filled_slots";
    /** Synced per-bay status, packed by {@link CellStatus}. */
    public static final String CELL_STATUS = "cell_status";
    /** Synced per-bay tier, packed 4 bits a slot: 0 = empty, n = tier n-1. */
    public static final String CELL_TIERS = "cell_tiers";

    /** Slots in a drive's storage bay. */
    public static final int STORAGE_BAY_SLOTS = 9;

    private final EraDrive drive;
    private final ComputerEra era;
    private final MultiblockStateHost host;
    private final ItemStackHandler cellSlots;
    @Nullable
    private final SimpleContainer storageBay;
    @Nullable
    private final CraftingGrid craftingGrid;
    /** The cell status last pushed to the client. */
    private int syncedStatus = -1;
    /** Ticks until the next re-tally (punchcard) or archiving pass (bulk storage). */
    private int archiveCountdown;
    /** Suppresses {@link #cellMoved} sounds while dropping cells on disassembly. */
    private boolean quiet;

    public static final int ARCHIVE_TICKS = 10;
    public static final int ARCHIVE_ITEMS = 128;

    /** @param host notified when contents change; marks the block entity dirty and syncs */
    public EraDriveState(EraDrive drive, MultiblockStateHost host) {
        this.drive = drive;
        this.era = drive.era();
        this.host = host;
        this.cellSlots = createCellSlots(drive, host::syncToClient, this::cellMoved);
        // No storage zones means no storage bay; every caller checks for null.
        this.storageBay = drive.geometry().storageZones().isEmpty()
                ? null
                : new SimpleContainer(STORAGE_BAY_SLOTS) {
                    @Override
                    public void setChanged() {
                        super.setChanged();
                        // Forwards bay edits to the host so the block entity is saved.
                        host.setChanged();
                    }
                };
        // A crafting grid exists only with a terminal zone and an era whose terminal supports
        // crafting.
        this.craftingGrid = (drive.geometry().terminalZones().isEmpty() || !TerminalFeatures.of(era).crafting())
                ? null
                : new CraftingGrid(host::setChanged);
    }

    /**
     * A single-stack bay rack: one cell per bay, and only cells that fit that
     * bay.
     */
    static ItemStackHandler createCellSlots(EraDrive drive, Runnable onChanged,
                                            BiConsumer<ItemStack, Boolean> onMoved) {
        return new CellBaySlots(drive.slots()) {
            @Override
            public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
                // The drive may hold fewer slots than were saved: deserialize
                // through a scratch handler, copy only what still exists and
                // log what is lost.
                ItemStackHandler saved = new ItemStackHandler();
                saved.deserializeNBT(registries, tag);
                for (int i = 0; i < getSlots(); i++) {
                    stacks.set(i, i < saved.getSlots() ? saved.getStackInSlot(i) : ItemStack.EMPTY);
                }
                for (int i = getSlots(); i < saved.getSlots(); i++) {
                    if (!saved.getStackInSlot(i).isEmpty()) {
                        EngineeredComputation.LOGGER.warn(
                                "Dropped {} from a {} drive slot that no longer exists",
                                saved.getStackInSlot(i), drive.getSerializedName());
                    }
                }
                // Runs last, after the stacks are in place.
                onLoad();
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return fitsBay(drive, slot, stack);
            }

            @Override
            public int getSlotLimit(int slot) {
                // One cell per bay.
                return 1;
            }

            @Override
            protected void contentsChanged(int slot) {
                onChanged.run();
            }

            @Override
            protected void cellMoved(ItemStack cell, boolean inserted) {
                onMoved.accept(cell, inserted);
            }
        };
    }

    /**
     * A cell entered or left a bay: play its sound, unless the machine is
     * being disassembled.
     */
    private void cellMoved(ItemStack cell, boolean inserted) {
        MultiblockContext ctx = host.context();
        if (!quiet && ctx != null) {
            CellBaySlots.play(ctx.level(), ctx.masterPos(), cell, inserted);
        }
    }

    /** Whether {@code stack} belongs in bay {@code slot} of {@code drive}'s rack. */
    public static boolean fitsBay(EraDrive drive, int slot, ItemStack stack) {
        // Compact bays take terminal disks whatever the drive's era.
        if (drive.isCompactSlot(slot)) {
            return EraDataCell.isTerminalDisk(stack);
        }
        // Punchcard drives take card decks.
        return drive.era() == ComputerEra.PUNCHCARD
                ? stack.getItem() instanceof CardDeckItem
                : EraDataCell.isCellOfEra(stack, drive.era());
    }

    /** Whether {@code stack} belongs in any bay of {@code drive}'s rack. */
    public static boolean fitsAnyBay(EraDrive drive, ItemStack stack) {
        for (int slot = 0; slot < drive.slots(); slot++) {
            if (fitsBay(drive, slot, stack)) {
                return true;
            }
        }
        return false;
    }

    public EraDrive getDrive() {
        return drive;
    }

    @Override
    public int powerCost(Level level, BlockPos pos) {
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
        // A punchcard drive holds card decks, not storage cells.
        return era == ComputerEra.PUNCHCARD ? null : this;
    }

    @Override
    public boolean isProcessor() {
        return drive.isProcessor();
    }

    /** The drive's own cells. */
    @Override
    public List<CellInventory> getCells() {
        // One entry per bay that CellInventory.of turns into a cell; null results are skipped, so
        // list positions do not line up with bay numbers when a bay is empty.
        List<CellInventory> cells = new java.util.ArrayList<>(cellSlots.getSlots());
        for (int i = 0; i < cellSlots.getSlots(); i++) {
            CellInventory cell = CellInventory.of(cellSlots.getStackInSlot(i), this::cellContentsChanged);
            if (cell != null) {
                cells.add(cell);
            }
        }
        return cells;
    }

    private void cellContentsChanged() {
        host.setChanged();
        // Re-sync only when the packed cell status actually shifted.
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
        // Sneak-click an occupied bay to take its cell out.
        int bay = drive.geometry().bayAt(ctx.toTemplatePoint(player.getEyePosition()), hit,
                slot -> !cellSlots.getStackInSlot(slot).isEmpty());
        // bayAt returns a negative index when no bay was hit.
        if (player.isSecondaryUseActive() && bay >= 0 && !cellSlots.getStackInSlot(bay).isEmpty()) {
            EraDataCell.giveToHand(player, cellSlots.extractItem(bay, 1, false));
            return InteractionResult.CONSUME;
        }
        // Menus open only on the server; the client still returns CONSUME.
        if (player instanceof ServerPlayer serverPlayer) {
            // The terminal zone opens the terminal, the storage zone the storage
            // bay, everything else the drive menu.
            if (drive.geometry().isTerminal(hit)) {
                TerminalMenu.open(serverPlayer, ctx.toAbsolute(posInMultiblock),
                        ctx.definition().partBlock().getName(), era, craftingGrid);
                return InteractionResult.CONSUME;
            }
            net.minecraft.core.BlockPos masterPos = ctx.masterPos();
            if (storageBay != null && drive.geometry().isStorage(hit)) {
                serverPlayer.openMenu(new SimpleMenuProvider(
                        (id, inventory, player2) -> new net.minecraft.world.inventory.DispenserMenu(
                                id, inventory, storageBay) {
                            @Override
                            public boolean stillValid(Player p) {
                                return EraDriveMenu.isDriveInReach(p, masterPos);
                            }
                        },
                        Component.translatable("container.engineered_computation.storage_bay")));
            } else {
                EraDriveMenu.openDrive(serverPlayer, drive, cellSlots, masterPos,
                        ctx.definition().partBlock().getName());
            }
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Right-click on a bay of a placed part with a fitting cell: inserts it
     * into the bay being looked at. The client judges occupancy from the synced
     * fill mask, the server does the inserting. Returns PASS when there's no
     * fitting cell or the clicked bay is taken.
     */
    public static InteractionResult insertIntoBay(MultiblockPartBlockEntity part, Player player,
                                                  net.minecraft.world.InteractionHand hand, Vec3 click) {
        MultiblockPartBlockEntity master = part.getMaster();
        EraDrive drive = master == null ? null : ECMultiblocks.driveOf(master.getDefinition());
        if (drive == null || !fitsAnyBay(drive, player.getItemInHand(hand))) {
            return InteractionResult.PASS;
        }
        net.minecraft.world.level.Level level = master.getLevel();
        if (level == null) {
            return InteractionResult.PASS;
        }
        // Occupancy: the client reads the synced mask, the server holds the truth.
        EraDriveState state = null;
        java.util.function.IntPredicate filled;
        if (level.isClientSide) {
            int synced = master.getClientSyncData().getInt(FILLED_SLOTS);
            filled = slot -> (synced & (1 << slot)) != 0;
        } else {
            if (!(master.getState() instanceof EraDriveState driveState)) {
                return InteractionResult.PASS;
            }
            state = driveState;
            filled = slot -> !driveState.cellSlots.getStackInSlot(slot).isEmpty();
        }
        com.renvorio.engineeredcomputation.multiblock.core.MultiblockContext ctx = master.getContext();
        int slot = drive.geometry().bayAt(
                ctx.toTemplatePoint(player.getEyePosition()), ctx.toTemplatePoint(click), filled);
        // bayAt may return a bay that is filled or that the held item doesn't fit. Both are
        // rejected here, so a taken bay falls through to PASS.
        if (slot < 0 || filled.test(slot)
                || !fitsBay(drive, slot, player.getItemInHand(hand))) {
            return InteractionResult.PASS;
        }
        // The client only reports success so the hand swings; the stack is moved on the server
        // alone.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        state.cellSlots.setStackInSlot(slot, EraDataCell.takeFromHand(player, hand));
        return InteractionResult.CONSUME;
    }

    @Override
    public void tick(MultiblockContext ctx) {
        if (era == ComputerEra.PUNCHCARD) {
            // Every 20 ticks: re-tally the rack's cards.
            if (--archiveCountdown <= 0) {
                archiveCountdown = 20;
                if (com.renvorio.engineeredcomputation.catalogue.Catalogue.retally(
                        ctx.level(), ctx.masterPos(), cellSlots)) {
                    host.setChanged();
                }
            }
            return;
        }
        // Bulk storage drives archive from the connected network onto their reels.
        if (StorageRole.of(era) == StorageRole.BULK && ECConfig.tapeArchiving()) {
            // Same countdown as the punchcard branch, here ARCHIVE_TICKS long.
            if (--archiveCountdown > 0) {
                return;
            }
            // Reset before the checks below, so a skipped pass still waits a full interval before
            // retrying.
            archiveCountdown = ARCHIVE_TICKS;
            List<CellInventory> reels = getCells();
            if (reels.isEmpty()) {
                return;
            }
            StorageNetwork network = StorageNetwork.of(ctx.level(), ctx.masterPos());
            // Archiving is skipped for an oversized, era-conflicted or unpowered network.
            if (network.isTooLarge() || !network.getConflictingEras().isEmpty()
                    || !network.isPowered(ctx.level())) {
                return;
            }
            // ARCHIVE_ITEMS is passed to each archiving pass.
            Archivist.run(network.getStorage(), reels, ARCHIVE_ITEMS);
        }
    }

    @Override
    public void onDisassemble(MultiblockContext ctx) {
        net.minecraft.core.BlockPos masterPos = ctx.masterPos();
        // Drop the cells without playing their bay sounds.
        quiet = true;
        for (int i = 0; i < cellSlots.getSlots(); i++) {
            ItemStack stack = cellSlots.getStackInSlot(i);
            if (!stack.isEmpty()) {
                // Drop a copy, then clear the slot, so the dropped item is not the stack still
                // held in the bay.
                net.minecraft.world.Containers.dropItemStack(ctx.level(),
                        masterPos.getX(), masterPos.getY(), masterPos.getZ(), stack.copy());
                cellSlots.setStackInSlot(i, ItemStack.EMPTY);
            }
        }
        quiet = false;
        if (storageBay != null) {
            net.minecraft.world.Containers.dropContents(ctx.level(), masterPos, storageBay);
        }
        if (craftingGrid != null) {
            craftingGrid.dropContents(ctx.level(), masterPos);
        }
    }

    @Override
    @Nullable
    public IItemHandler getItemHandler(BlockPos posInMultiblock, @Nullable Direction side) {
        // Storage-bay blocks expose the bay; everything else exposes the cells.
        if (storageBay != null && drive.geometry().hasStorageAt(posInMultiblock)) {
            // A fresh wrapper around the same container on every call.
            return new InvWrapper(storageBay);
        }
        return cellSlots;
    }

    @Override
    public void writeSyncData(CompoundTag tag) {
        // Bit i is set when bay i holds anything; the client's insertIntoBay reads this mask to
        // judge occupancy.
        int filled = 0;
        for (int i = 0; i < cellSlots.getSlots(); i++) {
            if (!cellSlots.getStackInSlot(i).isEmpty()) {
                filled |= 1 << i;
            }
        }
        tag.putInt(FILLED_SLOTS, filled);
        // 4-bit tier per bay (0 = empty, tier + 1 otherwise).
        int tiers = 0;
        for (int i = 0; i < cellSlots.getSlots(); i++) {
            tiers |= (tierOf(i, cellSlots.getStackInSlot(i)) + 1) << (4 * i);
        }
        tag.putInt(CELL_TIERS, tiers);
        // Remember what the client was sent, so cellContentsChanged can skip redundant syncs.
        syncedStatus = CellStatus.pack(cellSlots);
        tag.putInt(CELL_STATUS, syncedStatus);
    }

    private int tierOf(int slot, ItemStack stack) {
        // Punchcard tiers come from the card catalogue, not from the data-cell lists.
        if (era == ComputerEra.PUNCHCARD) {
            return com.renvorio.engineeredcomputation.registration.ECCatalogue.tierOf(stack.getItem());
        }
        java.util.List<? extends java.util.function.Supplier<EraDataCell>> tiers =
                drive.isCompactSlot(slot) ? ECDataCells.terminalDisks() : ECDataCells.cellsOf(era);
        for (int tier = 0; tier < tiers.size(); tier++) {
            if (stack.is(tiers.get(tier).get())) {
                return tier;
            }
        }
        // Not found in the tier list; packs as 0 in CELL_TIERS.
        return -1;
    }

    @Override
    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("cells", cellSlots.serializeNBT(registries));
        if (storageBay != null) {
            tag.put("storage_bay", net.minecraft.world.ContainerHelper.saveAllItems(
                    new CompoundTag(), storageBay.getItems(), registries));
        }
        if (craftingGrid != null) {
            tag.put("crafting_grid", craftingGrid.save(registries));
        }
    }

    @Override
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        // Each part is optional on load.
        if (tag.contains("cells")) {
            cellSlots.deserializeNBT(registries, tag.getCompound("cells"));
        }
        // Saved storage-bay or crafting-grid data is ignored when this drive has no such part.
        if (storageBay != null && tag.contains("storage_bay")) {
            net.minecraft.world.ContainerHelper.loadAllItems(tag.getCompound("storage_bay"),
                    storageBay.getItems(), registries);
        }
        if (craftingGrid != null && tag.contains("crafting_grid")) {
            craftingGrid.load(tag.getCompound("crafting_grid"), registries);
        }
    }
}
