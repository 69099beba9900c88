/*
 * Client-to-server message for one mouse gesture: a container id, an optional item key and a
 * `TerminalAction`. It is written and read in that order and applied only to the player's matching
 * `TerminalMenu`.
 */
package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

/** Client → server: one mouse gesture on the terminal screen. */
public record TerminalClickPayload(int containerId, Optional<ItemKey> key, TerminalAction action) {

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(containerId);
        // An empty key is allowed, for example when a gesture has no item under it. `handle` turns
        // it into null for `handleClick`.
        buf.m_236835_(key, (b, k) -> k.write(b));
        buf.m_130068_(action);
    }

    public static TerminalClickPayload decode(FriendlyByteBuf buf) {
        return new TerminalClickPayload(buf.m_130242_(),
                buf.m_236860_(ItemKey::read), buf.m_130066_(TerminalAction.class));
    }

    public static void handle(TerminalClickPayload payload, Player player) {
        if (player.f_36096_ instanceof TerminalMenu menu
                && menu.f_38840_ == payload.containerId()) {
            // The menu receives null rather than an `Optional` when no key was sent.
            menu.handleClick(payload.key().orElse(null), payload.action());
        }
    }
}
