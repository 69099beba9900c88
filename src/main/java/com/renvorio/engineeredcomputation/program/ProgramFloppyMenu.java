/*
 * Builds a menu over the player's 27 main inventory slots, 9 hotbar slots and a hidden offhand
 * slot; the program itself has no slots. The floppy is re-read from the player's hand on each
 * floppy() call, and edit writes a new Program back into that stack's PROGRAM component.
 * stillValid keeps the menu open only while that hand holds a ProgrammableItem. The hand travels
 * to the client in the open buffer so both sides build the same layout.
 */
package com.renvorio.engineeredcomputation.program;

import com.renvorio.engineeredcomputation.registration.ECDataComponents;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Editor for the held program floppy: the inventory, hotbar, and program
 * entries. Entries are edited through {@link ProgramEditPayload}; the held
 * floppy's slot cannot be picked up.
 */
public class ProgramFloppyMenu extends AbstractContainerMenu implements ProgramEditor {
    public static final int ENTRIES_X = 8;
    public static final int ENTRIES_Y = 20;
    public static final int INVENTORY_Y = 84;

    /**
     * Off-screen coordinate. Slots placed here report themselves inactive.
     */
    private static final int HIDDEN = -10000;

    private final Player player;
    private final InteractionHand hand;

    public ProgramFloppyMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Client-side constructor: it reads the hand that openHeld wrote into the buffer.
        this(id, inventory, buf.readEnum(InteractionHand.class));
    }

    public ProgramFloppyMenu(int id, Inventory inventory, InteractionHand hand) {
        super(ECMenuTypes.PROGRAM_FLOPPY.get(), id);
        this.player = inventory.player;
        this.hand = hand;

        // Inventory index of the floppy: the selected hotbar slot for the main hand, otherwise the
        // offhand slot. The slot at this index refuses pickup.
        int heldSlot = hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // The main inventory uses indices 9 to 35. For example, row 1, column 2 is index 2
                // + 9 + 9 = 20, drawn at x 44, y 102.
                addSlot(slot(inventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18, heldSlot));
            }
        }
        for (int col = 0; col < 9; col++) {
            // The hotbar uses inventory indices 0 to 8, drawn along y 142.
            addSlot(slot(inventory, col, 8 + col * 18, 142, heldSlot));
        }
        // Offhand slot, kept off screen.
        addSlot(slot(inventory, Inventory.SLOT_OFFHAND, HIDDEN, HIDDEN, heldSlot));
    }

    private static Slot slot(Inventory inventory, int index, int x, int y, int heldSlot) {
        return new Slot(inventory, index, x, y) {
            @Override
            public boolean mayPickup(Player player) {
                // Comparing the inventory index rather than the menu position stops the floppy
                // being taken out, so floppy() keeps finding it in the hand.
                return getContainerSlot() != heldSlot;
            }

            @Override
            public boolean isActive() {
                return x != HIDDEN;
            }
        };
    }

    /** Opens the editor for the floppy held in the given hand. */
    public static void openHeld(ServerPlayer player, InteractionHand hand) {
        player.openMenu(
                new SimpleMenuProvider(
                        (id, inventory, menuPlayer) -> new ProgramFloppyMenu(id, inventory, hand),
                        player.getItemInHand(hand).getHoverName()),
                buf -> buf.writeEnum(hand));
    }

    public ItemStack floppy() {
        return player.getItemInHand(hand);
    }

    public Program program() {
        return floppy().getOrDefault(ECDataComponents.PROGRAM.get(), Program.EMPTY);
    }

    /** Entries the held floppy carries. */
    public int size() {
        // Returns 0 when the hand no longer holds a ProgrammableItem, so edit then rejects every
        // index.
        return floppy().getItem() instanceof ProgrammableItem item ? item.programSize() : 0;
    }

    @Override
    public void edit(int index, ProgramEditPayload.Action action, String text, ItemStack item) {
        // Only indices 0 to size() - 1 are accepted, which is 0 to 8 for a program floppy.
        if (index < 0 || index >= size()) return;
        // An empty stack in the payload falls back to the stack on the cursor, so SET_ITEM can
        // take whatever the player is carrying with the mouse.
        ProgramEntry entry = ProgramEditor.entry(action, text, item.isEmpty() ? getCarried() : item);
        if (entry != null) {
            // with returns a new Program, and setting it replaces the component on the held stack.
            floppy().set(ECDataComponents.PROGRAM.get(), program().with(index, entry));
        }
        // Runs whether or not the entry changed, pushing the current slot state to the client.
        broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return floppy().getItem() instanceof ProgrammableItem;
    }
}
