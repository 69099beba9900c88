/*
 * Server-to-client message with a container id, a reset flag, a list of cell entries and the
 * storage stats. The fields are encoded and decoded in that order. `handle` passes the message to
 * the player's open `TerminalMenu` only if the ids match.
 */
package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.storage.CellContents;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

/**
 * Server → client: the live cell contents to draw, and how the
 * storage is doing.
 */
public record TerminalContentsPayload(int containerId, boolean reset,
                                      List<CellContents.Entry> entries, TerminalStats stats) {

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(containerId);
        // The reset flag travels with the entries, so the menu can tell a full replacement from a
        // partial update in one message.
        buf.writeBoolean(reset);
        buf.m_236828_(entries, (b, entry) -> entry.write(b));
        // Stats go last, so `TerminalStats.read` must consume exactly what `write` produced.
        stats.write(buf);
    }

    public static TerminalContentsPayload decode(FriendlyByteBuf buf) {
        return new TerminalContentsPayload(buf.m_130242_(), buf.readBoolean(),
                buf.m_236845_(CellContents.Entry::read),
                TerminalStats.read(buf));
    }

    public static void handle(TerminalContentsPayload payload, Player player) {
        if (player.f_36096_ instanceof TerminalMenu menu
                && menu.f_38840_ == payload.containerId()) {
            menu.applyUpdate(payload);
        }
    }
}
