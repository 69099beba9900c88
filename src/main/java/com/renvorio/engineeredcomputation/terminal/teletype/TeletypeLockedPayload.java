/*
 * Carries from server to client the items the network holds back from the slip, each with a count,
 * tied to one menu by its container id. TeletypeMenu.snapshot sends it only when the locked map
 * has changed since its last send. handle passes it to the matching open menu, which rebuilds its
 * client-side map from the list.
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

/** What the network is holding back from the slip, named and counted. */
public record TeletypeLockedPayload(int containerId, List<Entry> locked) implements CustomPacketPayload {
    /**
     * The count is a long written as VAR_LONG, so totals beyond int range arrive intact.
     */
    public record Entry(ItemKey key, long count) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC =
                StreamCodec.composite(ItemKey.STREAM_CODEC, Entry::key,
                        ByteBufCodecs.VAR_LONG, Entry::count, Entry::new);
    }

    public static final Type<TeletypeLockedPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("engineered_computation", "teletype_locked"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TeletypeLockedPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TeletypeLockedPayload::containerId,
                    Entry.STREAM_CODEC.apply(ByteBufCodecs.list()), TeletypeLockedPayload::locked,
                    TeletypeLockedPayload::new);

    @Override
    public Type<TeletypeLockedPayload> type() {
        return TYPE;
    }

    public static void handle(TeletypeLockedPayload payload, IPayloadContext context) {
        // A payload meant for a menu the player has since closed or replaced carries a different
        // container id and is dropped.
        if (context.player().containerMenu instanceof TeletypeMenu menu
                && menu.containerId == payload.containerId()) {
            menu.applyLocked(payload);
        }
    }
}
