/*
 * Container menu shared by ERA drive multiblocks and terminal disk blocks: one centred row of cell
 * slots backed by an item handler, then the player's inventory and hotbar. The server opens it
 * through openDrive or openTerminalDisks, which write the position, a terminal-disks flag and, for
 * drives, the drive; the client rebuilds a matching menu in fromNetwork with its own handler.
 * Priority changes arrive as encoded button ids and rewrite the priority stored on the cell stack.
 * The menu stays open only while the target block is present and within extended reach.
 */
package com.renvorio.engineeredcomputation.multiblock.era;

import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;
import com.renvorio.engineeredcomputation.storage.CellInventory;
import com.renvorio.engineeredcomputation.storage.EraDataCell;
import com.renvorio.engineeredcomputation.terminal.TerminalDiskBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.SlotItemHandler;
import net.minecraftforge.network.NetworkHooks;

public class EraDriveMenu extends AbstractContainerMenu {

    // Also used by EraDriveScreen.
    public static final int INVENTORY_Y = 63;
    public static final int CELLS_Y = 20;

    // Priority widget actions, sent as `slot * PRIORITY_ACTIONS + action`.
    public static final int PRIORITY_UP = 0;
    public static final int PRIORITY_DOWN = 1;
    public static final int PRIORITY_UP_TEN = 2;
    public static final int PRIORITY_DOWN_TEN = 3;
    public static final int PRIORITY_ACTIONS = 4;

    private static final double EXTRA_REACH = 4.0;

    private final int cellSlots;
    private final Component accepts;

    /** The block this menu was opened at. Also the reach check's anchor. */
    private final BlockPos pos;
    private final boolean terminalDisks;

    private EraDriveMenu(int id, Inventory playerInventory, IItemHandler cells, int cellSlots,
                         Component accepts, BlockPos pos, boolean terminalDisks) {
        super(ECMenuTypes.ERA_DRIVE.get(), id);
        this.cellSlots = cellSlots;
        this.accepts = accepts;
        this.pos = pos;
        this.terminalDisks = terminalDisks;

        for (int i = 0; i < cellSlots; i++) {
            // Centres the row on x 88 of the 176-wide panel; e.g. with 4 cells the slots sit at x
            // 53, 71, 89 and 107.
            m_38897_(new SlotItemHandler(cells, i, 89 - 9 * cellSlots + i * 18, CELLS_Y));
        }
        // Main inventory, then the hotbar a row below it.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9 to 35 form the main grid; indices 0 to 8, the hotbar,
                // sit 58 pixels below the grid's top, leaving a 4-pixel gap after three 18-pixel
                // rows.
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, 8 + col * 18, INVENTORY_Y + 58));
        }
    }

    /**
     * Handles the priority widget: {@code id} encodes the cell slot and the action. The priority is
     * kept within -99..99.
     */
    @Override
    public boolean m_6366_(Player player, int id) {
        // For example, id 9 decodes to slot 2 with action 1, a decrease by one.
        int slot = id / PRIORITY_ACTIONS;
        // Refuses ids whose slot lies past the cell row or whose slot is empty.
        if (slot < 0 || slot >= cellSlots || !f_38839_.get(slot).m_6657_()) return false;
        int change = switch (id % PRIORITY_ACTIONS) {
            case PRIORITY_UP -> 1;
            case PRIORITY_DOWN -> -1;
            case PRIORITY_UP_TEN -> 10;
            // Any remainder other than 0, 1 or 2 lowers by ten.
            default -> -10;
        };
        // The stack is copied, changed and written back with set, so the slot stores the change
        // through its handler instead of the stack being altered in place.
        ItemStack cell = f_38839_.get(slot).m_7993_().m_41777_();
        // Clamped to the cell's limits, so a cell 5 below the maximum that gets +10 lands on the
        // maximum.
        CellInventory.setPriority(cell, Mth.m_14045_(CellInventory.priority(cell) + change, EraDataCell.MIN_PRIORITY, EraDataCell.MAX_PRIORITY));
        f_38839_.get(slot).m_5852_(cell);
        return true;
    }

    /**
     * Reads what {@link #openDrive} or {@link #openTerminalDisks} wrote: the position, whether the
     * menu shows terminal disks, and for a drive the drive itself.
     */
    public static EraDriveMenu fromNetwork(int id, Inventory playerInventory, FriendlyByteBuf buf) {
        // Reads must follow the writer's order: position, flag, then the drive only for a drive
        // menu.
        BlockPos pos = buf.m_130135_();
        boolean terminalDisks = buf.readBoolean();
        if (terminalDisks) {
            // The client builds its own handler with an empty callback; the server's handler
            // itself is never sent.
            return forTerminalDisks(id, playerInventory, TerminalDiskBlockEntity.createDiskSlots(() -> {}), pos);
        }
        // The drive travels as an enum constant and sizes the client's slot row, so both sides
        // agree on the cell count.
        EraDrive drive = buf.m_130066_(EraDrive.class);
        return forDrive(id, playerInventory, drive, EraDriveState.createCellSlots(drive, () -> {}), pos);
    }

    public static EraDriveMenu forDrive(int id, Inventory playerInventory, EraDrive drive, IItemHandler cellSlots, BlockPos masterPos) {
        // The slot count comes from the drive and the accepted-cells text from its era.
        return new EraDriveMenu(id, playerInventory, cellSlots, drive.slots(), drive.era().memoryDisplayName(), masterPos, false);
    }

    public static EraDriveMenu forTerminalDisks(int id, Inventory playerInventory, IItemHandler disks, BlockPos pos) {
        return new EraDriveMenu(id, playerInventory, disks, TerminalDiskBlockEntity.SLOTS, Component.m_237115_("gui.engineered_computation.terminal_disks"), pos, true);
    }

    /**
     * Opens the drive menu. The writer counterpart to {@link #fromNetwork}.
     */
    public static void openDrive(ServerPlayer player, EraDrive drive, IItemHandler cellSlots, BlockPos masterPos, Component title) {
        // The provider runs on the server with the real handler, while the buffer writer sends
        // only what fromNetwork needs to build the client copy.
        NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inventory, p) -> forDrive(id, inventory, drive, cellSlots, masterPos), title), buf -> {
            buf.m_130064_(masterPos);
            buf.writeBoolean(false);
            buf.m_130068_(drive);
        });
    }

    public static void openTerminalDisks(ServerPlayer player, BlockPos pos, Component title, IItemHandler disks) {
        NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inventory, p) -> forTerminalDisks(id, inventory, disks, pos), title), buf -> {
            buf.m_130064_(pos);
            buf.writeBoolean(true);
        });
    }

    /** Display-only; shown in the empty cell slot tooltip. */
    public Component getAcceptedCells() {
        return accepts;
    }

    public int getCellSlotCount() {
        return cellSlots;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        // Stacks in cell slots go to the player slots, filled from the end so the hotbar comes
        // first; player stacks go into the cell slots from the first one.
        boolean moved = index < cellSlots
                ? m_38903_(stack, cellSlots, f_38839_.size(), true)
                : m_38903_(stack, 0, cellSlots, false);
        // Returning empty signals that nothing moved.
        if (!moved) return ItemStack.f_41583_;
        // A slot emptied by the move is cleared; a partly moved stack only marks the slot changed.
        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        slot.m_142406_(player, stack);
        // Returns the copy taken before the move, so the caller can see that something was moved.
        return original;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Terminal disk menus need a terminal disk block entity at the position; drive menus need
        // the master, checked by isDriveInReach.
        if (terminalDisks) {
            return player.m_9236_().m_7702_(pos) instanceof TerminalDiskBlockEntity
                && player.canReach(pos, EXTRA_REACH);
        }
        return isDriveInReach(player, pos);
    }

    /**
     * True while the master of the drive is still there and within the player's reach, with some
     * extra margin.
     */
    static boolean isDriveInReach(Player player, BlockPos masterPos) {
        // The block at the stored position must still be a master part, so breaking or replacing
        // the structure closes the menu.
        return player.m_9236_().m_7702_(masterPos) instanceof MultiblockPartBlockEntity part
            && part.isMaster()
            && player.canReach(masterPos, EXTRA_REACH);
    }
}
