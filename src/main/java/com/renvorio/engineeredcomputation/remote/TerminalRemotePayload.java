/*
 * Sends the network's remote stock to the client for one floppy terminal menu. The codec writes
 * the container id as a var-int and then each stock entry through its own codec, and handle passes
 * the payload on only to the menu it was addressed to.
 */
package com.renvorio.engineeredcomputation.remote;

import com.renvorio.engineeredcomputation.terminal.floppy.FloppyTerminalMenu;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The network's remote stock, sent to an open floppy terminal menu. */
public record TerminalRemotePayload(int containerId, List<RemoteStock.Stock> stock)
        implements CustomPacketPayload {
    /** Largest stock list the codec accepts. */
    public static final int MAX = 4096;

    public static final CustomPacketPayload.Type<TerminalRemotePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("engineered_computation", "terminal_remote"));

    /**
     * Fields are written and read in this order, so both sides must build the payload from the
     * same codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalRemotePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TerminalRemotePayload::containerId, RemoteStock.Stock.STREAM_CODEC.apply(ByteBufCodecs.list(MAX)),
            TerminalRemotePayload::stock, TerminalRemotePayload::new);

    @Override
    public Type<TerminalRemotePayload> type() {
        return TYPE;
    }

    public static void handle(TerminalRemotePayload payload, IPayloadContext context) {
        // A payload whose id no longer matches the open menu, because it closed or was replaced,
        // is dropped rather than applied to the wrong screen.
        if (context.player().containerMenu instanceof FloppyTerminalMenu menu
                && menu.containerId == payload.containerId()) {
            menu.applyRemote(payload);
        }
    }
}
