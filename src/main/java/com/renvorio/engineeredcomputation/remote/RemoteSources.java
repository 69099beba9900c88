package com.renvorio.engineeredcomputation.remote;

import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * The stock each {@link StorageAnalyzerBlockEntity} on a powered network reports, in priority order.
 *
 * <p>Each inventory position is counted once, for the first analyzer in that order that reports it.
 * Analyzers that report nothing are left out.
 */
public final class RemoteSources {
    public record Source(BlockPos analyzer, StorageAnalyzerBlockEntity.Priority priority,
                         Map<ItemKey, Long> stock) {}

    private RemoteSources() {}

    /**
     * The empty list when the network is unpowered or too large.
     */
    public static List<Source> of(Level level, StorageNetwork network) {
        if (network.isTooLarge() || !network.isPowered(level)) return List.of();
        // By priority; within one priority, analyzers facing a plain inventory before those facing a station.
        List<StorageAnalyzerBlockEntity> analyzers = new ArrayList<>(network.getAnalyzers());
        analyzers.sort(Comparator.comparing(StorageAnalyzerBlockEntity::getPriority)
                .thenComparing(analyzer -> analyzer.station() != null));

        Set<BlockPos> claimed = new HashSet<>();
        List<Source> sources = new ArrayList<>();
        for (StorageAnalyzerBlockEntity analyzer : analyzers) {
            Map<ItemKey, Long> stock = new HashMap<>();
            analyzer.places().forEach((place, entry) -> {
                if (claimed.add(place)) {
                    entry.contents().forEach((key, count) -> stock.merge(key, count, Long::sum));
                }
            });
            if (!stock.isEmpty()) {
                sources.add(new Source(analyzer.getBlockPos(), analyzer.getPriority(), Map.copyOf(stock)));
            }
        }
        return sources;
    }
}
