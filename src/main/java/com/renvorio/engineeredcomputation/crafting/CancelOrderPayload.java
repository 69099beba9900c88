/*
 * Carries a request to cancel one order: encode writes the container id, the computer's position
 * and the order id, decode reads them back, and handle passes the position and id to the player's
 * open terminal menu.
 */
package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.terminal.TerminalMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

/**
 * Asks the server to remove one order, by its id, from the targeted computer.
 */
public record CancelOrderPayload(int containerId, BlockPos computer, int id) {

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(containerId);
        buf.m_130064_(computer);
        buf.m_130130_(id);
    }

    public static CancelOrderPayload decode(FriendlyByteBuf buf) {
        // Reads the fields in the same order encode writes them, so changing the order on one side
        // alone would misread the packet.
        return new CancelOrderPayload(buf.m_130242_(), buf.m_130135_(), buf.m_130242_());
    }

    public static void handle(CancelOrderPayload payload, Player player) {
        // Acts only when the player's menu is a TerminalMenu with the payload's container id, so a
        // request for a closed or different menu does nothing.
        if (player.f_36096_ instanceof TerminalMenu terminal
            && terminal.f_38840_ == payload.containerId()) {
            terminal.cancelOrder(payload.computer(), payload.id());
        }
    }
}
