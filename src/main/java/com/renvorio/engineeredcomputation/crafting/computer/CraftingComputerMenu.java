/*
 * Gives the Crafting Computer screen its slots and synced data. Slots 0 to 7 are the pattern bays
 * in two columns, 8 to 34 are the main inventory and 35 to 43 are the hotbar, and one
 * container-data value carries the order count. On the server the menu holds the computer state.
 * At most once every few broadcasts, broadcastChanges turns the state's orders into OrderView
 * lists and sends a list only when it differs from the last one sent. On the client the menu has
 * no state, and it keeps whatever list CraftingComputerPayload passes to applyOrders.
 */
package com.renvorio.engineeredcomputation.crafting.computer;

import com.renvorio.engineeredcomputation.crafting.order.OrderView;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The Crafting Computer's screen: its pattern bays, the player inventory and
 * a read-only list of the active orders, each of which can be cancelled.
 * <p>
 * The order list is server state, sent every few ticks through
 * {@link CraftingComputerPayload} whenever it has changed.
 */
public class CraftingComputerMenu extends AbstractContainerMenu {

    /**
     * GUI pixel positions for the bays: bays 0 to 3 sit in the left column and bays 4 to 7 in the
     * right, each BAY_STEP below the last, starting at BAYS_Y.
     */
    public static final int LEFT_X = 8;
    public static final int RIGHT_X = 150;
    public static final int BAYS_Y = 18;
    public static final int BAY_STEP = 20;
    /** Pattern bays per column. */
    public static final int COLUMN_BAYS = 4;

    /**
     * The order display area lies between the bay columns, from x 30 to 146, which stays inside
     * RIGHT_X at 150.
     */
    public static final int DISPLAY_X = 30;
    public static final int DISPLAY_Y = 17;
    public static final int DISPLAY_WIDTH = 116;
    public static final int DISPLAY_HEIGHT = 79;

    /**
     * Top of the main inventory grid; the hotbar row sits 58 below it, at y 170.
     */
    public static final int INVENTORY_Y = 112;

    /**
     * Extra reach given to canInteractWithBlock in stillValid.
     */
    private static final double EXTRA_REACH = 4.0;

    private final BlockPos pos;
    /** Null on the client. */
    @Nullable
    private final CraftingComputerState computer;
    private final ContainerData data;
    private final Player player;
    /**
     * Last list sent to the client. It is null before the first send, so the first equals check
     * fails and the first snapshot always goes out.
     */
    private List<OrderView> sentOrders;
    private int countdown;
    /**
     * With countdown reset to 5, broadcasts see 5, 4, 3, 2 and 1 and return early, so the sixth
     * call builds the next snapshot.
     */
    private static final int INTERVAL = 5;

    /** The list the client screen renders. Arrives over the network. */
    private List<OrderView> clientOrders = List.of();

    /** Client-side constructor. */
    public CraftingComputerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        // The client passes a null state and its own bay handler with an empty callback; the bay
        // contents reach these slots through normal menu slot sync. The position is read back from
        // the buffer that the openMenu call in CraftingComputerState writes.
        this(id, inventory, null,
                CraftingComputerState.createPatternSlots(() -> {
                }),
                data.readBlockPos(), new SimpleContainerData(1));
    }

    /** Server-side constructor. */
    CraftingComputerMenu(int id, Inventory inventory, CraftingComputerState computer, BlockPos pos) {
        // get reads the queue size live each time data slots sync, so the client's orders()
        // follows it; set does nothing because the value is derived.
        this(id, inventory, computer, computer.getPatternSlots(), pos, new ContainerData() {
            @Override
            public int get(int index) {
                return computer.getOrders().size();
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
    }

    private CraftingComputerMenu(int id, Inventory inventory,
                                 @Nullable CraftingComputerState computer,
                                 IItemHandler bays, BlockPos pos, ContainerData data) {
        super(ECMenuTypes.CRAFTING_COMPUTER.get(), id);
        this.pos = pos;
        this.computer = computer;
        this.data = data;
        this.player = inventory.player;

        // The pattern bays, as in the formation.
        for (int slot = 0; slot < CraftingComputerState.PATTERN_SLOTS; slot++) {
            // slot % COLUMN_BAYS gives the row within a column, so bay 5 lands in the right column
            // at y 18 + 1 * 20 + 1 = 39.
            int x = slot < COLUMN_BAYS ? LEFT_X : RIGHT_X;
            addSlot(new SlotItemHandler(bays, slot, x + 1, BAYS_Y + (slot % COLUMN_BAYS) * BAY_STEP + 1));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices 9 to 35: row 0, col 0 is index 9 and row 2, col 8 is
                // index 35.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar inventory indices 0 to 8, in the row below the grid.
            addSlot(new Slot(inventory, col, 8 + col * 18, INVENTORY_Y + 58));
        }
        addDataSlots(data);
    }

    public BlockPos pos() {
        return pos;
    }

    /** The order count, synced through the container data. */
    public int orders() {
        // On the client this is the value synced into the SimpleContainerData; on the server it is
        // the live queue size.
        return data.get(0);
    }

    /** The orders rendered. */
    public List<OrderView> getClientOrders() {
        return clientOrders;
    }

    /** Called by {@link CraftingComputerPayload}. */
    void applyOrders(List<OrderView> orders) {
        clientOrders = orders;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Only the server copy has a state and a ServerPlayer to send to; the client copy stops
        // here.
        if (computer == null || !(this.player instanceof ServerPlayer player)) {
            return;
        }
        if (this.countdown-- > 0) {
            return;
        }
        this.countdown = INTERVAL;
        long gameTime = this.player.level().getGameTime();
        List<OrderView> orders = computer.getOrders().stream()
                .map(order -> order.view(gameTime))
                .toList();
        // The list compares by equals, so a rebuilt list whose views are unchanged is not resent.
        if (orders.equals(sentOrders)) {
            return;
        }
        sentOrders = orders;
        // The container id lets the client ignore the packet if another menu is open by the time
        // it arrives.
        PacketDistributor.sendToPlayer(player,
                new CraftingComputerPayload(this.containerId, orders));
    }

    /**
     * The Cancel button: marks that order cancelled; the computer hands its
     * materials back on a later tick.
     */
    public void cancelOrder(int id) {
        // On the client the state is null, so nothing happens; an unknown id makes cancel return
        // false and leaves the countdown untouched.
        if (computer != null && computer.cancel(id)) {
            // Send the next snapshot on the very next broadcast so the screen
            // reflects it immediately.
            this.countdown = 0;
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Bay items move into the player slots, filling from the hotbar end; player items move
        // into the bays front first, where SlotItemHandler applies the one-item limit and the
        // DIRECT-pattern check.
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int bays = CraftingComputerState.PATTERN_SLOTS;
        boolean moved = index < bays
                ? this.moveItemStackTo(stack, bays, this.slots.size(), true)
                : this.moveItemStackTo(stack, 0, bays, false);
        // Returning EMPTY when nothing moved ends the shift-click loop.
        if (!moved) {
            return ItemStack.EMPTY;
        }
        // moveItemStackTo shrank the stack in place, and set writes the remainder back so the slot
        // records the change.
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client copy only checks distance; the server copy also needs a block entity still at
        // pos, so the screen closes once it is gone.
        return player.canInteractWithBlock(this.pos, EXTRA_REACH)
                && (this.computer == null
                || player.level().getBlockEntity(this.pos) != null);
    }
}
