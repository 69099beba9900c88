package com.renvorio.engineeredcomputation.pneumatic;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * The pneumatic tube graph reachable from one cell: carrying tubes link the
 * end cells. Discovered by flood fill through blocks implementing
 * {@link TubeMemberBlock} and cached per level until {@link #changed} clears
 * it or a chunk loads or unloads.
 */
public final class TubeNetwork {
    /** Scan cap — larger networks are marked too large and route nothing. */
    public static final int MAX_BLOCKS = 4096;

    /**
     * tubes and ends never overlap: scan files each member by carries() into exactly one of them.
     */
    private final Set<BlockPos> tubes;
    private final Set<BlockPos> ends;
    /** Adjacency of linked cells. */
    private final Map<BlockPos, List<BlockPos>> links;
    private final boolean tooLarge;

    private TubeNetwork(Set<BlockPos> tubes, Set<BlockPos> ends,
                        Map<BlockPos, List<BlockPos>> links, boolean tooLarge) {
        this.tubes = tubes;
        this.ends = ends;
        this.links = links;
        this.tooLarge = tooLarge;
    }

    /** Per-level cache of the cell → network map. */
    private static final Map<Level, Map<BlockPos, TubeNetwork>> KNOWN = new WeakHashMap<>();

    /** The cached network containing pos, scanning on a miss. */
    public static TubeNetwork of(Level level, BlockPos pos) {
        Map<BlockPos, TubeNetwork> known = KNOWN.computeIfAbsent(level, l -> new HashMap<>());
        TubeNetwork network = known.get(pos);
        if (network == null) {
            network = scan(level, pos);
            // A too-large network is cached only under the start cell. Lookups from any other cell
            // rescan it, each capped by MAX_BLOCKS.
            if (!network.tooLarge) {
                for (BlockPos block : network.tubes)
                    known.put(block, network);
                for (BlockPos block : network.ends)
                    known.put(block, network);
            }
            // The start cell is cached even when the network is too large.
            known.put(pos.m_7949_(), network);
        }
        return network;
    }

    /** Wires cache invalidation to chunk loading and unloading. */
    public static void register() {
        // A chunk load or unload anywhere in the level clears the whole cache, since a network may
        // cross chunk edges.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ChunkEvent.Load.class, event -> {
            if (event.getLevel() instanceof Level level)
                changed(level);
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ChunkEvent.Unload.class, event -> {
            if (event.getLevel() instanceof Level level)
                changed(level);
        });
    }

    /** Drops every cached network in the level — call when cells change shape. */
    public static void changed(Level level) {
        Map<BlockPos, TubeNetwork> known = KNOWN.get(level);
        if (known != null)
            known.clear();
    }

    /** Flood-fills the graph outward from start through tube-network members. */
    public static TubeNetwork scan(Level level, BlockPos start) {
        Set<BlockPos> tubes = new HashSet<>();
        Set<BlockPos> ends = new HashSet<>();
        Map<BlockPos, List<BlockPos>> links = new HashMap<>();
        Set<BlockPos> visited = new HashSet<>();
        Queue<BlockPos> queue = new ArrayDeque<>();
        // The seed is marked visited before the loop so it is never queued twice.
        visited.add(start.m_7949_());
        queue.add(start.m_7949_());
        boolean tooLarge = false;
        while (!queue.isEmpty()) {
            // Checked before each poll, so the scan stops once more than 4096 cells are visited.
            // The sets then hold only the cells expanded so far.
            if (visited.size() > MAX_BLOCKS) {
                tooLarge = true;
                break;
            }
            BlockPos pos = queue.poll();
            TubeMember member = TubeMemberBlock.at(level, pos, null);
            // The start cell is expanded even when it is not a member itself.
            if (member == null && !pos.equals(start))
                continue;
            if (member != null)
                (member.carries() ? tubes : ends).add(pos);
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.m_121945_(direction);
                // Unloaded neighbours are skipped, so a network reaching into unloaded chunks
                // looks cut off until a chunk event clears the cache.
                if (!level.m_46749_(next))
                    continue;
                // A link needs both sides to agree: this cell toward next, and next back toward
                // this cell.
                if (member != null && TubeMemberBlock.at(level, pos, direction) == null)
                    continue; // this cell does not connect that way
                if (TubeMemberBlock.at(level, next, direction.m_122424_()) == null)
                    continue; // the neighbour does not connect back
                // Links are recorded from both cells, so a link seen from each side appears twice
                // per list. route skips repeats through cameFrom.
                links.computeIfAbsent(pos, p -> new ArrayList<>()).add(next);
                links.computeIfAbsent(next, p -> new ArrayList<>()).add(pos);
                if (visited.add(next))
                    queue.add(next);
            }
        }
        return new TubeNetwork(Collections.unmodifiableSet(tubes), Collections.unmodifiableSet(ends),
                links, tooLarge);
    }

    public Set<BlockPos> getTubes() {
        return tubes;
    }

    public Set<BlockPos> getEnds() {
        return ends;
    }

    public boolean isTooLarge() {
        return tooLarge;
    }

    /**
     * Finds the route from one end to another: the shortest path whose inner
     * cells are all carrying tubes. Returns an empty path when the network is
     * too large, either endpoint is not an end, the two are the same, or they
     * are not connected.
     */
    public List<BlockPos> route(BlockPos from, BlockPos to) {
        if (tooLarge || !ends.contains(from) || !ends.contains(to) || from.equals(to))
            return List.of();
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        Queue<BlockPos> queue = new ArrayDeque<>();
        // from maps to itself, marking it visited and stopping the walk back.
        cameFrom.put(from, from);
        queue.add(from);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            for (BlockPos next : links.getOrDefault(pos, List.of())) {
                if (cameFrom.containsKey(next))
                    continue;
                // to is entered only from a carrying tube, so a path never passes through another
                // end. Two ends that touch directly have no route.
                if (next.equals(to) && tubes.contains(pos)) {
                    List<BlockPos> path = new ArrayList<>();
                    path.add(to);
                    // Walks back from the last tube. For example, from→A→B→to collects [to, B, A,
                    // from], which is reversed to [from, A, B, to].
                    for (BlockPos step = pos; !step.equals(from); step = cameFrom.get(step))
                        path.add(step);
                    path.add(from);
                    Collections.reverse(path);
                    return path;
                }
                // Only tubes are expanded, so no end other than to is ever walked through.
                if (tubes.contains(next)) {
                    cameFrom.put(next, pos);
                    queue.add(next);
                }
            }
        }
        return List.of();
    }
}
