/*
 * Carries the container id and the outlet position a player picked on the teletype screen. handle
 * passes it to the open TeletypeMenu with the same id, whose chooseOutlet acts only on the server.
 * There, any position the desk does not currently offer is ignored, and picking the first outlet
 * stores the default.
 */
package com.renvorio.engineeredcomputation.terminal.teletype;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The outlet the player picked for the open teletype. */
public record TeletypeOutletPayload(int containerId, BlockPos outlet) implements CustomPacketPayload {
    public static final Type<TeletypeOutletPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("engineered_computation", "teletype_outlet"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TeletypeOutletPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TeletypeOutletPayload::containerId,
                    BlockPos.STREAM_CODEC, TeletypeOutletPayload::outlet,
                    TeletypeOutletPayload::new);

    @Override
    public Type<TeletypeOutletPayload> type() {
        return TYPE;
    }

    public static void handle(TeletypeOutletPayload payload, IPayloadContext context) {
        // If the container id does not match the player's open menu, the payload is stale and is
        // dropped.
        if (context.player().containerMenu instanceof TeletypeMenu menu
                && menu.containerId == payload.containerId()) {
            menu.chooseOutlet(payload.outlet());
        }
    }
}
