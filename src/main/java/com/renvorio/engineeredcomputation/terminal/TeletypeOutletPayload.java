/*
 * Client-to-server message that carries a container id and an outlet position. `encode` and
 * `decode` use the same field order. `handle` applies the choice only when the player's open menu
 * is a `TerminalMenu` with that id.
 */
package com.renvorio.engineeredcomputation.terminal;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

/** Client → server: choose the outlet for this teletype. */
public record TeletypeOutletPayload(int containerId, BlockPos outlet) {

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(containerId);
        buf.m_130064_(outlet);
    }

    public static TeletypeOutletPayload decode(FriendlyByteBuf buf) {
        return new TeletypeOutletPayload(buf.m_130242_(), buf.m_130135_());
    }

    public static void handle(TeletypeOutletPayload payload, Player player) {
        // A packet sent from a screen that has since closed, or from another menu, is dropped.
        if (player.f_36096_ instanceof TerminalMenu menu
                && menu.f_38840_ == payload.containerId()) {
            menu.chooseOutlet(payload.outlet());
        }
    }
}
