/*
 * Packs one crafting order into a summary row for the terminal's orders tab, built from a live
 * order by of and serialized field by field in component order.
 */
package com.renvorio.engineeredcomputation.crafting.order;

import com.renvorio.engineeredcomputation.network.StatusCode;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.network.codec.NeoForgeStreamCodecs;

/** An order's summary on the Terminal's orders tab; {@code computer} is the order's own computer. */
public record OrderSummary(BlockPos computer, int id, OrderTarget target, long amount, float progress,
                           StatusCode status) {

    /**
     * Progress is sent as a four-byte float and status by enum ordinal, so reordering the
     * StatusCode constants changes what clients read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrderSummary> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, OrderSummary::computer,
                    ByteBufCodecs.VAR_INT, OrderSummary::id,
                    OrderTarget.STREAM_CODEC, OrderSummary::target,
                    ByteBufCodecs.VAR_LONG, OrderSummary::amount,
                    ByteBufCodecs.FLOAT, OrderSummary::progress,
                    NeoForgeStreamCodecs.enumCodec(StatusCode.class), OrderSummary::status,
                    OrderSummary::new);

    /**
     * Uses order.shownTarget() for the target, and takes id, amount, progress and status as they
     * are at this call, so the summary does not follow later changes to the order.
     */
    public static OrderSummary of(BlockPos computer, CraftingOrder order) {
        return new OrderSummary(computer, order.id(), order.shownTarget(), order.amount(),
                order.progress(), order.status());
    }
}
