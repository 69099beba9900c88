/*
 * Carries one edit from the pattern floppy screen to the server as a container id, an action, a
 * slot, an amount and a tag name. encode writes these five fields in the same order that decode
 * reads them back, and handle passes them on to PatternFloppyMenu.edit.
 */
package com.renvorio.engineeredcomputation.crafting;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

/**
 * One edit made in the pattern floppy screen, applied to the player's open
 * {@link PatternFloppyMenu} when its container id matches.
 */
public record PatternEditPayload(
    int containerId,
    Action action,
    int slot,
    int amount,
    String tag
) {

    /**
     * Used for edits that name no tag; the tag field is still always encoded, so the wire format
     * stays the same.
     */
    public PatternEditPayload(final int containerId, final Action action, final int slot, final int amount) {
        this(containerId, action, slot, amount, "");
    }

    /**
     * The field order here must stay in step with decode, since neither side writes any field
     * names.
     */
    public void encode(final FriendlyByteBuf buffer) {
        buffer.m_130130_(containerId);
        buffer.m_130068_(action);
        buffer.m_130130_(slot);
        buffer.m_130130_(amount);
        buffer.m_130070_(tag);
    }

    public static PatternEditPayload decode(final FriendlyByteBuf buffer) {
        return new PatternEditPayload(
            buffer.m_130242_(),
            buffer.m_130066_(Action.class),
            buffer.m_130242_(),
            buffer.m_130242_(),
            buffer.m_130277_()
        );
    }

    /**
     * If the open menu is of another type or has a different id, nothing happens and the payload
     * is dropped.
     */
    public static void handle(final PatternEditPayload payload, final Player player) {
        if (player.f_36096_ instanceof final PatternFloppyMenu menu && menu.f_38840_ == payload.containerId()) {
            menu.edit(payload.action(), payload.slot(), payload.amount(), payload.tag());
        }
    }

    public enum Action {

        SET,

        ADJUST,

        CLEAR,

        SET_TAG,

        TOGGLE_MODE,

        CLEAR_ALL,

    }
}
