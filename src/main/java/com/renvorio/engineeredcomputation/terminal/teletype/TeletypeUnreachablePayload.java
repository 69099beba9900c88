/*
 * Tells the client which items the desk reports as unreachable, as a list tied to one menu by its
 * container id. TeletypeMenu.snapshot sends it only when that set has changed since the last send.
 * handle gives it to the matching open menu, which copies the list into a set for lookups by the
 * screen.
 */
package com.renvorio.engineeredcomputation.terminal.teletype;

import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Items the network holds but the desk reports as unreachable. */
public record TeletypeUnreachablePayload(int containerId, List<ItemKey> unreachable)
        implements CustomPacketPayload {
    public static final Type<TeletypeUnreachablePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("engineered_computation", "terminal_unreachable"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TeletypeUnreachablePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TeletypeUnreachablePayload::containerId,
                    ItemKey.STREAM_CODEC.apply(ByteBufCodecs.list()), TeletypeUnreachablePayload::unreachable,
                    TeletypeUnreachablePayload::new);

    @Override
    public Type<TeletypeUnreachablePayload> type() {
        return TYPE;
    }

    public static void handle(TeletypeUnreachablePayload payload, IPayloadContext context) {
        // Payloads for any other container id are ignored, so a late payload cannot touch a newer
        // menu.
        if (context.player().containerMenu instanceof TeletypeMenu menu
                && menu.containerId == payload.containerId()) {
            menu.applyUnreachable(payload);
        }
    }
}
