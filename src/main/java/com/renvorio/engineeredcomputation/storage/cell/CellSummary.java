/*
 * Holds a cell's distinct type count and total item count, with a map codec using the fields types
 * and count and a network stream codec.
 */
package com.renvorio.engineeredcomputation.storage.cell;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record CellSummary(int types, long count) {
    public static final Codec<CellSummary> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("types").forGetter(CellSummary::types),
            Codec.LONG.fieldOf("count").forGetter(CellSummary::count)
    ).apply(instance, CellSummary::new));

    /**
     * The stream codec writes types as a VarInt and then count as a VarLong, and reads them back
     * in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CellSummary> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CellSummary::types,
            ByteBufCodecs.VAR_LONG, CellSummary::count,
            CellSummary::new);
}
