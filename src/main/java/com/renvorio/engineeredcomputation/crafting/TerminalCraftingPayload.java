/*
 * Carries a terminal's craftable item keys, pattern offers and order summaries to the client;
 * encode and decode must keep the same field order, and handle passes the decoded payload to the
 * open terminal menu.
 */
package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.terminal.TerminalMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

/**
 * A terminal's crafting data for the client: the craftable items, the
 * pattern offers and the orders.
 */
public record TerminalCraftingPayload(int containerId, List<ItemKey> craftables,
                                      List<PatternOffer> offers, List<OrderSummary> orders) {

    /**
     * Upper bound on each decoded list's length; a larger count makes decoding fail instead of
     * allocating.
     */
    public static final int MAX = 4096;

    /**
     * Writes the container id, then the three lists in the exact order decode reads them back.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(containerId);
        buf.m_236828_(craftables, (b, key) -> key.write(b));
        buf.m_236828_(offers, (b, offer) -> offer.write(b));
        buf.m_236828_(orders, (b, order) -> order.write(b));
    }

    public static TerminalCraftingPayload decode(FriendlyByteBuf buf) {
        return new TerminalCraftingPayload(buf.m_130242_(),
                buf.m_236838_(FriendlyByteBuf.m_182695_(ArrayList::new, MAX), ItemKey::read),
                buf.m_236838_(FriendlyByteBuf.m_182695_(ArrayList::new, MAX), PatternOffer::read),
                buf.m_236838_(FriendlyByteBuf.m_182695_(ArrayList::new, MAX), OrderSummary::read));
    }

    public static void handle(TerminalCraftingPayload payload, Player player) {
        // A payload for a container that is no longer open, or is not a terminal, is dropped
        // because the ids must match.
        if (player.f_36096_ instanceof TerminalMenu menu && menu.f_38840_ == payload.containerId()) {
            menu.applyCrafting(payload);
        }
    }
}
