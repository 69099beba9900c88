package com.renvorio.engineeredcomputation.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

/**
 * Server -> client: the live order list, streamed into the open crafting computer menu a few times a second. The list is client-side state
 * either way; this keeps it current without rebuilding the container.
 */
public record CraftingComputerPayload(int containerId, List<OrderView> orders) {

    /**
     * containerId goes first, then the list; decode reads them in that order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(containerId);
        buf.m_236828_(orders, (out, order) -> order.write(out));
    }

    public static CraftingComputerPayload decode(FriendlyByteBuf buf) {
        // At most eight orders are accepted.
        return new CraftingComputerPayload(buf.m_130242_(),
                buf.m_236838_(FriendlyByteBuf.m_182695_(ArrayList::new, CraftingComputerState.MAX_ORDERS), OrderView::read));
    }

    public static void handle(CraftingComputerPayload payload, Player player) {
        // Dropped unless the open menu is a crafting computer with this container id, so snapshots
        // for a closed menu are ignored.
        if (player.f_36096_ instanceof CraftingComputerMenu menu && menu.f_38840_ == payload.containerId()) {
            menu.applyOrders(payload.orders());
        }
    }
}
