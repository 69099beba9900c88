package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

/**
 * Server->client: the list of unreachable items for the terminal menu with the
 * given container id.
 *
 * @param containerId the container id this update is for
 * @param unreachable the list of unreachable item keys
 */
public record TerminalUnreachablePayload(int containerId, List<ItemKey> unreachable) {
    /**
     * Writes this instance to the packet buffer in the same order {@link #decode} expects.
     *
     * @param buf the outbound packet buffer
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(containerId);
        // Each key is written with its own write(), so decode() must read keys with ItemKey.read
        // in the same order.
        buf.m_236828_(unreachable, (out, key) -> key.write(out));
    }

    /**
     * Reads the unreachable-item update.
     *
     * @param buf the inbound packet buffer
     * @return the decoded payload
     */
    public static TerminalUnreachablePayload decode(FriendlyByteBuf buf) {
        // The container id comes first, then the list, mirroring encode().
        return new TerminalUnreachablePayload(buf.m_130242_(), buf.m_236845_(ItemKey::read));
    }

    /**
     * Client handler: passes the update to the open terminal menu if its container id matches.
     *
     * @param payload
     *            the decoded packet
     * @param player
     *            the client's local player (used to reach the open menu)
     */
    public static void handle(TerminalUnreachablePayload payload, Player player) {
        // Updates go only to an open terminal menu with a matching id. A packet for a menu that
        // has since closed or been replaced is dropped.
        if (player.f_36096_ instanceof TerminalMenu terminal && terminal.f_38840_ == payload.containerId)
            terminal.applyUnreachable(payload);
    }
}
