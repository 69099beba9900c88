/*
 * Carries a container id and a pattern from client to server, where handle passes the pattern to
 * the player's open pattern floppy menu through its fill method. The codec writes the id as a
 * var-int followed by the pattern, and PatternFloppyMenu.fill then rebuilds the floppy's content
 * from it.
 */
package com.renvorio.engineeredcomputation.crafting.pattern;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/// Client → server: fill the open pattern floppy with the given pattern.
public record PatternFillPayload(int containerId, Pattern pattern) implements CustomPacketPayload {
    public static final Type<PatternFillPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("engineered_computation", "pattern_fill"));

    /**
     * Field order here is the wire order, so the id is always read before the pattern.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PatternFillPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, PatternFillPayload::containerId,
                    Pattern.STREAM_CODEC, PatternFillPayload::pattern,
                    PatternFillPayload::new);

    @Override
    public Type<PatternFillPayload> type() {
        return TYPE;
    }

    public static void handle(PatternFillPayload payload, IPayloadContext context) {
        // A payload naming a menu that has since closed or been replaced is dropped instead of
        // filling whatever floppy menu is open now.
        if (context.player().containerMenu instanceof PatternFloppyMenu menu
                && menu.containerId == payload.containerId()) {
            menu.fill(payload.pattern());
        }
    }
}
