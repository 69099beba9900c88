package com.renvorio.engineeredcomputation.remote;

import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.Level;

/**
 * What the powered network's analyzers are reporting — stored and pneumatic held apart. The empty
 * list when the network is unpowered or too large.
 */
public final class RemoteStock {
    /** One item's holdings: what is seen directly, and what is seen through receiving stations, apart. */
    public record Stock(ItemKey key, long stored, long pneumatic) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Stock> STREAM_CODEC = StreamCodec.composite(
                ItemKey.STREAM_CODEC, Stock::key, ByteBufCodecs.VAR_LONG, Stock::stored,
                ByteBufCodecs.VAR_LONG, Stock::pneumatic, Stock::new);

        public long total() {
            return stored + pneumatic;
        }
    }

    private RemoteStock() {}

    public static List<Stock> of(Level level, StorageNetwork network) {
        if (network.isTooLarge() || !network.isPowered(level)) return List.of();
        // One entry per place, even when several analyzers report it. A place seen both directly and
        // through a station keeps the direct view.
        Map<BlockPos, StorageAnalyzerBlockEntity.Place> places = new HashMap<>();
        for (StorageAnalyzerBlockEntity analyzer : network.getAnalyzers()) {
            analyzer.places().forEach((pos, place) -> places.merge(pos, place,
                    (have, got) -> have.pneumatic() ? got : have));
        }
        Map<ItemKey, long[]> totals = new LinkedHashMap<>();
        places.values().forEach(place -> place.contents().forEach((key, count) ->
                totals.computeIfAbsent(key, k -> new long[2])[place.pneumatic() ? 1 : 0] += count));
        List<Stock> stock = new ArrayList<>();
        totals.forEach((key, counts) -> stock.add(new Stock(key, counts[0], counts[1])));
        return stock;
    }
}
