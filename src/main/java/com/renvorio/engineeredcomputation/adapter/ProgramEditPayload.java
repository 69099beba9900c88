/*
 * Network message carrying one edit to a program floppy's entry. encode and decode handle the
 * fields in the same order. handle applies the edit only to an open ProgramFloppyMenu whose
 * container id matches, and silently drops it otherwise.
 */
package com.renvorio.engineeredcomputation.adapter;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record ProgramEditPayload(int containerId, int index, Action action, String tag, ItemStack item) {
    /**
     * For SET_TAG and CLEAR, which carry no item; the empty stack fills the item field.
     */
    public ProgramEditPayload(int containerId, int index, Action action, String tag) {
        this(containerId, index, action, tag, ItemStack.f_41583_);
    }

    public enum Action {
        SET_ITEM,
        SET_TAG,
        CLEAR
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(containerId);
        buf.m_130130_(index);
        buf.m_130068_(action);
        // A tag string over 256 characters fails here, and decode reads with the same limit.
        buf.m_130072_(tag, 256);
        buf.m_130055_(item);
    }

    public static ProgramEditPayload decode(FriendlyByteBuf buf) {
        return new ProgramEditPayload(buf.m_130242_(), buf.m_130242_(), buf.m_130066_(Action.class), buf.m_130136_(256), buf.m_130267_());
    }

    public static void handle(ProgramEditPayload payload, Player player) {
        if (player.f_36096_ instanceof ProgramFloppyMenu menu && menu.f_38840_ == payload.containerId()) {
            menu.edit(payload.index(), payload.action(), payload.tag(), payload.item());
        }
    }
}
