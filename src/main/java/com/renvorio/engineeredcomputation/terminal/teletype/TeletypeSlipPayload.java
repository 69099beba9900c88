/*
 * Carries the server's slip lines, the chosen outlet's label, a home flag and every outlet the
 * desk offers. TeletypeMenu.snapshot builds one each time it runs and sends it only when it
 * differs from the last one by record equality. That means a change in any Outlet, including its
 * chosen flag, causes a resend. handle stores the fields in the matching menu for the screen to
 * read.
 */
package com.renvorio.engineeredcomputation.terminal.teletype;

import com.renvorio.engineeredcomputation.catalogue.RequestSlip;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The slip and outlets as the server keeps them, for the screen to show. */
public record TeletypeSlipPayload(int containerId, List<RequestSlip.Line> lines,
                                  Component outlet, boolean home,
                                  List<Outlet> outlets) implements CustomPacketPayload {
    /** One outlet: its position, label and whether it is the chosen one. */
    public record Outlet(BlockPos pos, Component label, boolean chosen) {
        /**
         * The label travels as a component, so the client shows exactly what the server produced.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Outlet> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Outlet::pos,
                ComponentSerialization.STREAM_CODEC, Outlet::label,
                ByteBufCodecs.BOOL, Outlet::chosen, Outlet::new);
    }

    public static final Type<TeletypeSlipPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("engineered_computation", "teletype_slip"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TeletypeSlipPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, TeletypeSlipPayload::containerId,
                    RequestSlip.Line.STREAM_CODEC.apply(ByteBufCodecs.list(9)), TeletypeSlipPayload::lines,
                    ComponentSerialization.STREAM_CODEC, TeletypeSlipPayload::outlet,
                    ByteBufCodecs.BOOL, TeletypeSlipPayload::home,
                    Outlet.STREAM_CODEC.apply(ByteBufCodecs.list()), TeletypeSlipPayload::outlets,
                    TeletypeSlipPayload::new);

    @Override
    public Type<TeletypeSlipPayload> type() {
        return TYPE;
    }

    public static void handle(TeletypeSlipPayload payload, IPayloadContext context) {
        // Dropped unless the player's open menu is a teletype with this container id.
        if (context.player().containerMenu instanceof TeletypeMenu menu
                && menu.containerId == payload.containerId()) {
            menu.applySlip(payload);
        }
    }
}
