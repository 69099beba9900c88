/*
 * A network payload that carries a menu container id, a computer position and an order id. The
 * handler checks the player's open menu against the container id. On a match it passes the cancel
 * to a floppy terminal menu, with the position, or to a crafting computer menu, without it. A
 * payload whose id matches neither kind of open menu is dropped without effect.
 */
package com.renvorio.engineeredcomputation.crafting.order;

import com.renvorio.engineeredcomputation.crafting.computer.CraftingComputerMenu;
import com.renvorio.engineeredcomputation.terminal.floppy.FloppyTerminalMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Asks the open terminal or computer screen to cancel one crafting order. */
public record CancelOrderPayload(int containerId, BlockPos computer, int id) implements CustomPacketPayload {

    public static final Type<CancelOrderPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("engineered_computation", "cancel_order"));
    /**
     * Fields go on the wire in the order containerId, computer, id, and are read back into the
     * constructor in that same order; the two ints are VarInts.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CancelOrderPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CancelOrderPayload::containerId,
            BlockPos.STREAM_CODEC, CancelOrderPayload::computer,
            ByteBufCodecs.VAR_INT, CancelOrderPayload::id,
            CancelOrderPayload::new
    );

    @Override
    public Type<CancelOrderPayload> type() {
        return TYPE;
    }

    public static void handle(final CancelOrderPayload pkt, final IPayloadContext ctx) {
        // Terminals cancel their own computer's orders; a computer screen cancels one of its own.
        if (ctx.player().containerMenu instanceof FloppyTerminalMenu menu && menu.containerId == pkt.containerId()) {
            menu.cancelOrder(pkt.computer(), pkt.id());
        } else if (ctx.player().containerMenu instanceof CraftingComputerMenu menu && menu.containerId == pkt.containerId()) {
            // The computer screen cancels by order id alone, so the position in the payload is
            // ignored here.
            menu.cancelOrder(pkt.id());
        }
    }
}
