/*
 * Builds the container menu for a drive master's cell slots or a terminal's disk slots: a centered
 * row of cell slots above the usual 27 inventory slots and 9 hotbar slots. The server opens it
 * through openDrive or openTerminalDisks, which write the position, a terminal flag and, for
 * drives only, the drive into the buffer; fromNetwork reads them back in that order to build the
 * client's menu. The ghosts and accepts functions give each cell slot its placeholder item and
 * label. Button ids pack a slot and an action, and stillValid keeps checking the block and the
 * player's reach.
 */
package com.renvorio.engineeredcomputation.multiblock.drive;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.registration.ECCatalogue;
import com.renvorio.engineeredcomputation.registration.ECDataCells;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;
import com.renvorio.engineeredcomputation.storage.cell.CellInventory;
import com.renvorio.engineeredcomputation.storage.cell.EraDataCell;
import com.renvorio.engineeredcomputation.terminal.floppy.TerminalDiskBlockEntity;

import java.util.function.IntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The menu of a drive master or of a terminal's disks: its cell slots over the player inventory,
 * with buttons to change each cell's priority.
 */
public class EraDriveMenu extends AbstractContainerMenu {

    /** Priority button ids: the cell slot is the id / 4, the action the id % 4. */
    public static final int PRIORITY_UP = 0;

    public static final int PRIORITY_DOWN = 1;
    public static final int PRIORITY_UP_TEN = 2;
    public static final int PRIORITY_DOWN_TEN = 3;
    public static final int PRIORITY_ACTIONS = 4;
    public static final int INVENTORY_Y = 63;
    public static final int CELLS_Y = 20;

    /**
     * Passed to canInteractWithBlock as extra distance on top of the player's normal block reach.
     */
    private static final double EXTRA_REACH = 4.0;

    /**
     * Slot indexes 0 to cellSlots - 1 are cells and the player slots follow, so button checks and
     * shift-click both split on this count.
     */
    private final int cellSlots;
    private final IntFunction<ItemStack> ghosts;
    private final IntFunction<Component> accepts;
    private final BlockPos pos;
    private final boolean terminalDisks;
    /** The label of the terminal disk slots. */
    private static final Component COMPACT = Component.translatable("gui.engineered_computation.terminal_disks");

    private EraDriveMenu(int id, Inventory playerInventory, IItemHandler cells, int cellSlots,
            IntFunction<ItemStack> ghosts, IntFunction<Component> accepts, BlockPos pos, boolean terminalDisks) {
        super(ECMenuTypes.ERA_DRIVE.get(), id);
        this.cellSlots = cellSlots;
        this.ghosts = ghosts;
        this.accepts = accepts;
        this.pos = pos;
        this.terminalDisks = terminalDisks;

        // The x formula centers the row in the 176-wide screen: one slot sits at 80, and four
        // slots run from 53 to 107.
        for (int i = 0; i < cellSlots; i++)
            addSlot(new SlotItemHandler(cells, i, 89 - 9 * cellSlots + i * 18, CELLS_Y));
        // Player indexes 9 to 35 are the main inventory; the hotbar, indexes 0 to 8, sits 58 below
        // the first row.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInventory, col, 8 + col * 18, INVENTORY_Y + 58));
    }

    /** The priority buttons: nudge by one or by ten, clamped to -99..99. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // For example, id 9 gives slot 2 and action 1, a change of -1; ids past the last cell
        // slot, or for an empty slot, do nothing.
        int slot = id / PRIORITY_ACTIONS;
        if (slot < 0 || slot >= cellSlots || !slots.get(slot).hasItem()) return false;
        int change = switch (id % PRIORITY_ACTIONS) {
            case PRIORITY_UP -> 1;
            case PRIORITY_DOWN -> -1;
            case PRIORITY_UP_TEN -> 10;
            // Action 3, PRIORITY_DOWN_TEN, lands here.
            default -> -10;
        };
        // The priority is edited on a copy and written back through set, so the change reaches the
        // slot's handler rather than only the stack it returned.
        ItemStack cell = slots.get(slot).getItem().copy();
        CellInventory.setPriority(cell,
                Math.clamp(CellInventory.priority(cell) + change, EraDataCell.MIN_PRIORITY, EraDataCell.MAX_PRIORITY));
        slots.get(slot).set(cell);
        return true;
    }

    /**
     * Reads must mirror the writes in openDrive and openTerminalDisks: position, flag, then the
     * drive only when the flag is false.
     */
    public static EraDriveMenu fromNetwork(int id, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        if (buf.readBoolean())
            // Client side: fresh slot handlers that the server's menu keeps in sync.
            return forTerminalDisks(id, playerInventory,
                    TerminalDiskBlockEntity.createDiskSlots(
                            () -> {}, (cell, inserted) -> {}), pos);
        EraDrive drive = buf.readEnum(EraDrive.class);
        return forDrive(id, playerInventory, drive,
                EraDriveState.createCellSlots(drive, () -> {}, (cell, inserted) -> {}), pos);
    }

    public static EraDriveMenu forDrive(int id, Inventory playerInventory, EraDrive drive, IItemHandler cellSlots,
            net.minecraft.core.BlockPos masterPos) {
        // Compact slots of a drive show a terminal disk and the terminal disk label; the others
        // show the era's first cell and its memory name.
        return new EraDriveMenu(id, playerInventory, cellSlots, drive.slots(),
                slot -> drive.isCompactSlot(slot)
                        ? compactGhost()
                        : new ItemStack(firstTier(drive.era())),
                slot -> drive.isCompactSlot(slot)
                        ? COMPACT
                        : drive.era().memoryDisplayName(),
                masterPos, false);
    }

    /** An era's first cell: the first deck for the punchcard era, otherwise its first data cell. */
    private static Item firstTier(ComputerEra era) {
        return era == ComputerEra.PUNCHCARD
                ? ECCatalogue.decks().get(0).get()
                : ECDataCells.cellsOf(era).get(0).get();
    }

    private static ItemStack compactGhost() {
        // The first registered terminal disk serves as the placeholder picture for every compact
        // slot.
        return new ItemStack(ECDataCells.terminalDisks().get(0).get());
    }

    public static EraDriveMenu forTerminalDisks(int id, Inventory playerInventory, IItemHandler disks, net.minecraft.core.BlockPos pos) {
        // Every terminal disk slot shares one ghost and label, and the true flag makes stillValid
        // check for a terminal disk block entity instead of a drive master.
        return new EraDriveMenu(id, playerInventory, disks, TerminalDiskBlockEntity.SLOTS,
                slot -> compactGhost(), slot -> COMPACT, pos, true);
    }

    /** Opens a drive master's menu over its real slot handler, sending its position and drive to the client. */
    public static void openDrive(ServerPlayer player, EraDrive drive, IItemHandler cellSlots, net.minecraft.core.BlockPos masterPos, Component title) {
        // The provider builds the server menu over the live handler, while the buffer writer sends
        // what fromNetwork needs to rebuild it on the client.
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> forDrive(id, inventory, drive, cellSlots, masterPos), title),
                buf -> {
                    buf.writeBlockPos(masterPos);
                    buf.writeBoolean(false);
                    buf.writeEnum(drive);
                });
    }

    public static void openTerminalDisks(ServerPlayer player, net.minecraft.core.BlockPos pos, Component title, IItemHandler disks) {
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> forTerminalDisks(id, inventory, disks, pos), title),
                buf -> {
                    buf.writeBlockPos(pos);
                    buf.writeBoolean(true);
                });
    }

    public int getCellSlotCount() {
        return cellSlots;
    }

    public Component getAcceptedCells(int slot) {
        return accepts.apply(slot);
    }

    public ItemStack getGhost(int slot) {
        return ghosts.apply(slot);
    }

    /** Shift-click between the cells and the player inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        // Cells go to the player slots searched from the end, so the hotbar fills first; player
        // items go to the cells from the first slot.
        boolean moved = index < cellSlots
                ? moveItemStackTo(stack, cellSlots, slots.size(), true)
                : moveItemStackTo(stack, 0, cellSlots, false);
        // Returning EMPTY tells the caller nothing moved, which ends repeated shift-click
        // transfers.
        if (!moved) return ItemStack.EMPTY;

        // An emptied slot is cleared through setByPlayer; a partly moved stack only marks the slot
        // changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        if (terminalDisks) {
            return player.level().getBlockEntity(pos) instanceof TerminalDiskBlockEntity
                    && player.canInteractWithBlock(pos, EXTRA_REACH);
        }
        return isDriveInReach(player, pos);
    }

    /** A drive master within reach of the player. */
    static boolean isDriveInReach(Player player, net.minecraft.core.BlockPos masterPos) {
        // The menu closes once the block at the position is no longer a master part or the player
        // moves out of reach.
        return player.level().getBlockEntity(masterPos) instanceof MultiblockPartBlockEntity part
                && part.isMaster()
                && player.canInteractWithBlock(masterPos, EXTRA_REACH);
    }
}
