package com.renvorio.engineeredcomputation.terminal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Client request to fill the terminal's crafting grid: for each grid slot a
 * list of candidate stacks, plus whether to fill to the maximum.
 */
public record GridFillPayload(int containerId, List<List<ItemStack>> slots, boolean max) {

    /** Most candidate stacks read per slot. */
    public static final int OPTIONS = 64;

    public void encode(FriendlyByteBuf buf) {
        // Field order here must match decode exactly.
        buf.m_130130_(containerId);
        buf.m_236828_(slots, (buffer, options) ->
                buffer.m_236828_(options, FriendlyByteBuf::m_130055_));
        buf.writeBoolean(max);
    }

    public static GridFillPayload decode(FriendlyByteBuf buf) {
        return new GridFillPayload(
                buf.m_130242_(),
                buf.m_236838_(
                        FriendlyByteBuf.m_182695_(ArrayList::new, CraftingGrid.SIZE),
                        buffer -> buffer.m_236838_(
                                FriendlyByteBuf.m_182695_(ArrayList::new, OPTIONS),
                                FriendlyByteBuf::m_130267_)),
                buf.readBoolean());
    }

    public static void handle(GridFillPayload payload, Player player) {
        // Dropped unless the player's open menu is a terminal with the same container id, so stale
        // requests do nothing.
        if (player.f_36096_ instanceof TerminalMenu menu
                && menu.f_38840_ == payload.containerId()) {
            menu.fillGrid(payload.slots(), payload.max());
        }
    }
}
