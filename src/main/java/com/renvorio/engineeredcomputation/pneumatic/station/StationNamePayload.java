/*
 * Carries a menu's container id and a new name from a station screen to the server. The codec
 * limits the name to 128 characters on the wire. The handler renames only when the player's open
 * menu is a NamedStationMenu with the same container id, so a packet for a closed or different
 * menu does nothing. The block entity then trims the name and cuts it to 32 characters.
 */
package com.renvorio.engineeredcomputation.pneumatic.station;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Rename request from a station screen, checked against the open menu.
 */
public record StationNamePayload(int containerId, String name) implements CustomPacketPayload {

    public static final Type<StationNamePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("engineered_computation", "station_name"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StationNamePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, StationNamePayload::containerId,
                    ByteBufCodecs.stringUtf8(128), StationNamePayload::name,
                    StationNamePayload::new
            );

    @Override
    public Type<StationNamePayload> type() {
        return TYPE;
    }

    public static void handle(StationNamePayload payload, IPayloadContext context) {
        // The id check ensures the rename lands on the menu the request was made for.
        if (context.player().containerMenu instanceof NamedStationMenu menu
                && context.player().containerMenu.containerId == payload.containerId()) {
            menu.rename(payload.name());
        }
    }
}
