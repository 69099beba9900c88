package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.catalogue.RequestSlip;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Server → client: a teletype's slip lines, the outlet label and home flag,
 * and the declared outlets to choose among.
 */
public record TeletypeSlipPayload(int containerId, List<RequestSlip.Line> lines,
                                  Component outlet, boolean home,
                                  List<Outlet> outlets) {

    /**
     * Written as container id, lines, label, home flag, outlets. decode reads them in the same
     * order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(containerId);
        buf.m_236828_(lines, (b, line) -> line.write(b));
        buf.m_130083_(outlet);
        buf.writeBoolean(home);
        buf.m_236828_(outlets, (b, entry) -> entry.write(b));
    }

    public static TeletypeSlipPayload decode(FriendlyByteBuf buf) {
        // The lines list is read through FriendlyByteBuf.m_182695_ with 9. The outlets list is
        // read without it.
        return new TeletypeSlipPayload(buf.m_130242_(),
                buf.m_236838_(FriendlyByteBuf.m_182695_(ArrayList::new, RequestSlip.SIZE), RequestSlip.Line::read),
                buf.m_130238_(), buf.readBoolean(),
                buf.m_236845_(Outlet::read));
    }

    /**
     * Dropped unless the player's open TerminalMenu has this container id.
     */
    public static void handle(TeletypeSlipPayload payload, Player player) {
        if (player.f_36096_ instanceof TerminalMenu menu
                && menu.f_38840_ == payload.containerId()) {
            menu.applySlip(payload);
        }
    }

    /** One outlet on the slip: where it is, what it is called, and
     *  whether it is the chosen one. */
    public record Outlet(BlockPos pos, Component label, boolean chosen) {
        /**
         * Written as pos, label, chosen, the same order read uses.
         */
        public void write(FriendlyByteBuf buf) {
            buf.m_130064_(pos);
            buf.m_130083_(label);
            buf.writeBoolean(chosen);
        }

        public static Outlet read(FriendlyByteBuf buf) {
            return new Outlet(buf.m_130135_(), buf.m_130238_(), buf.readBoolean());
        }
    }
}
