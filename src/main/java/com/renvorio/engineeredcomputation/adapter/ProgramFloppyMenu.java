package com.renvorio.engineeredcomputation.adapter;

import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu for editing the program stored on the floppy in one of the player's hands; the entries live
 * on the item, not in slots.
 */
public class ProgramFloppyMenu extends AbstractContainerMenu {
    public static final int ENTRIES_X = 8;
    public static final int ENTRIES_Y = 20;
    public static final int INVENTORY_Y = 84;
    /** Off-screen position for the offhand slot. */
    private static final int HIDDEN = -10_000;

    private final Player player;
    private final InteractionHand hand;

    /** Client side: the hand is read from the opening packet. */
    public ProgramFloppyMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        // Reads the hand written by ProgrammableItem.open; both sides must use the same encoding.
        this(id, inventory, buf.m_130066_(InteractionHand.class));
    }

    public ProgramFloppyMenu(int id, Inventory inventory, InteractionHand hand) {
        super(ECMenuTypes.PROGRAM_FLOPPY.get(), id);
        this.player = inventory.f_35978_;
        this.hand = hand;
        // Inventory index of the held floppy: the selected hotbar slot, or 40 for the offhand.
        int heldSlot = hand == InteractionHand.MAIN_HAND ? inventory.f_35977_ : 40;

        // Inventory rows
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices run 9 to 35; e.g. row 1, col 2 is index 20 at (44, 102).
                m_38897_(slot(inventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18, heldSlot));
            }
        }

        // Hotbar
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0 to 8 sit 58 px below the first row, at y 142.
            m_38897_(slot(inventory, col, 8 + col * 18, INVENTORY_Y + 58, heldSlot));
        }

        // The offhand slot, placed off-screen so it is neither drawn nor clickable.
        m_38897_(slot(inventory, 40, HIDDEN, HIDDEN, heldSlot));
    }

    private static Slot slot(Inventory inventory, int index, int x, int y, int heldSlot) {
        return new Slot(inventory, index, x, y) {
            // Compared by inventory index, so the floppy stays locked wherever it sits.
            @Override public boolean m_8010_(Player player) { return this.m_150661_() != heldSlot; } // the held floppy can't be taken
            // Hidden slots are skipped when drawing.
            @Override public boolean m_6659_() { return this.f_40220_ != HIDDEN; }
        };
    }

    public ItemStack floppy() {
        return player.m_21120_(hand);
    }

    public Program program() {
        return ProgramFloppyItem.program(floppy());
    }

    public int size() {
        // Zero when the hand no longer holds a programmable item, so every edit index is rejected
        // and no entries are drawn.
        return floppy().m_41720_() instanceof ProgrammableItem programmable ? programmable.programSize() : 0;
    }

    /**
     * Applies one edit to the entry at {@code index}. {@code item} is only used for
     * {@link ProgramEditPayload.Action#SET_ITEM}; when it is empty, the carried stack is used.
     */
    void edit(int index, ProgramEditPayload.Action action, String tag, ItemStack item) {
        // Indices come from the client and are checked against the current size.
        if (index < 0 || index >= size()) return;

        var entry = switch (action) {
            case SET_ITEM -> ProgramEntry.of(item.m_41619_() ? m_142621_() : item);
            case SET_TAG -> {
                // Accepts the id with or without a leading '#' and surrounding spaces.
                var id = ResourceLocation.m_135820_(tag.trim().replaceFirst("^#", ""));
                yield id == null ? null : ProgramEntry.of(TagKey.m_203882_(Registries.f_256913_, id));
            }
            case CLEAR -> ProgramEntry.EMPTY;
        };
        if (entry != null) { // null for a malformed resource location
            ProgramFloppyItem.setProgram(floppy(), program().with(index, entry));
        }
        // Runs even when the entry was rejected or unchanged.
        m_38946_();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Shift-clicking moves nothing.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu closes once the hand stops holding a programmable item.
        return floppy().m_41720_() instanceof ProgrammableItem;
    }
}
