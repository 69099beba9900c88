package com.renvorio.engineeredcomputation.network;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.crafting.CraftingComputerState;
import com.renvorio.engineeredcomputation.crafting.DataProcessorState;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.power.EnergyAccepterBlockEntity;
import com.renvorio.engineeredcomputation.storage.CellInventory;
import com.renvorio.engineeredcomputation.storage.NetworkStorage;
import com.renvorio.engineeredcomputation.storage.StorageHost;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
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

import org.jetbrains.annotations.Nullable;

/**
 * Immutable snapshot of one connected network, built only by scan; it doesn't follow later block
 * changes, so callers reach it through of, which reuses it until changed clears the level's cache.
 */
public final class StorageNetwork {
	/**
	 * Cap on a single network's block count; limits worst-case work in {@link #scan}.
	 */
	public static final int MAX_BLOCKS = 4096;

	/**
	 * A member that adds to this network's power cost at a position: members charged per
	 * block appear once per block, all others only once.
	 */
	private record Charge(NetworkMember member, BlockPos pos) {
	}

	private final List<StorageHost> hosts;
	@Nullable
	private final ComputerEra processor;
	private final Set<ComputerEra> eras;
	private final Set<ComputerEra> conflictingEras;
	private final boolean tooLarge;
	private final Set<BlockPos> blocks;
	private final List<CraftingComputerState> craftingComputers;
	private final List<DataProcessorState> dataProcessors;
	private final List<Charge> charges;
	private final List<BlockPos> accepters;

	private StorageNetwork(List<StorageHost> hosts, Set<ComputerEra> eras, Set<ComputerEra> conflictingEras,
	                       boolean tooLarge, Set<BlockPos> blocks, List<CraftingComputerState> craftingComputers,
	                       List<DataProcessorState> dataProcessors, List<Charge> charges,
	                       List<BlockPos> accepters) {
		this.hosts = hosts;
		// Highest era among processor hosts, by ComputerEra declaration order; null when no host
		// is a processor, which leaves every host that needs one not working.
		this.processor = hosts.stream()
				.filter(StorageHost::isProcessor)
				.map(StorageHost::getEra)
				.max(Comparator.naturalOrder())
				.orElse(null);
		this.eras = eras;
		this.conflictingEras = conflictingEras;
		this.tooLarge = tooLarge;
		this.blocks = blocks;
		this.craftingComputers = craftingComputers;
		this.dataProcessors = dataProcessors;
		this.charges = charges;
		this.accepters = accepters;
	}

	/**
	 * Cached networks per level, keyed by block so any member finds its own, with weak
	 * level keys so unloaded levels aren't kept alive.
	 */
	private static final Map<Level, Map<BlockPos, StorageNetwork>> KNOWN = new WeakHashMap<>();

	/**
	 * Returns the network containing {@code pos}, reusing a cached scan until the level's
	 * cache is cleared.
	 */
	public static synchronized StorageNetwork of(Level level, BlockPos pos) {
		Map<BlockPos, StorageNetwork> known = KNOWN.computeIfAbsent(level, l -> new HashMap<>());
		StorageNetwork network = known.get(pos);
		if (network == null) {
			network = scan(level, pos);
			// A too-large scan stopped early, so its block set is partial; it is not cached under
			// those blocks, and another member of it scans again.
			if (!network.tooLarge) {
				for (BlockPos block : network.blocks) {
					known.put(block, network);
				}
			}
			// The queried position is always cached, even for a too-large network, so repeated
			// calls from that block don't rescan until the cache clears.
			known.put(pos.m_7949_(), network);
		}
		return network;
	}

	/**
	 * Invalidates cached networks when chunks load and unload.
	 */
	public static void register() {
		// Scans skip positions for which m_46749_ is false, so a cached network may depend on
		// which chunks were loaded; any chunk load or unload drops the level's cache.
		MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ChunkEvent.Load.class,
				event -> {
                    if (event.getLevel() instanceof Level level) {
                        changed(level);
                    }
                });
		MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ChunkEvent.Unload.class,
				event -> {
                    if (event.getLevel() instanceof Level level) {
                        changed(level);
                    }
                });
	}

	/**
	 * Drops all cached networks for the level.
	 */
	public static synchronized void changed(Level level) {
		// get rather than computeIfAbsent: a level with no cache gets no empty map added.
		Map<BlockPos, StorageNetwork> known = KNOWN.get(level);
		if (known != null) {
			known.clear();
		}
	}

	/**
	 * Flood fill through connected {@link NetworkMember}s from {@code start}, collecting
	 * hosts, eras, crafting computers, data processors, charges and energy accepters.
	 */
	public static StorageNetwork scan(Level level, BlockPos start) {
		// Identity sets, so one object reached from several blocks is counted once, whatever its
		// equals says.
		Set<StorageHost> hosts = Collections.newSetFromMap(new IdentityHashMap<>());
		Set<ComputerEra> eras = EnumSet.noneOf(ComputerEra.class);
		// Identity sets have no stable order; this list keeps hosts in discovery order.
		List<StorageHost> ordered = new ArrayList<>();
		Set<CraftingComputerState> computers = Collections.newSetFromMap(new IdentityHashMap<>());
		Set<DataProcessorState> processors = Collections.newSetFromMap(new IdentityHashMap<>());
		Set<NetworkMember> charged = Collections.newSetFromMap(new IdentityHashMap<>());
		List<Charge> charges = new ArrayList<>();
		List<BlockPos> accepters = new ArrayList<>();
		// Era-section inputs: each era block's era, each bridge, and the adjacency
		// between connected positions.
		Map<BlockPos, ComputerEra> eraAt = new HashMap<>();
		Set<BlockPos> bridges = new HashSet<>();
		Map<BlockPos, List<BlockPos>> links = new HashMap<>();
		Set<BlockPos> visited = new HashSet<>();
		Queue<BlockPos> queue = new ArrayDeque<>();
		visited.add(start.m_7949_());
		queue.add(start.m_7949_());
		boolean tooLarge = false;

		while (!queue.isEmpty()) {
			// Visited also holds queued positions, so the scan stops once more than 4096 positions
			// are known, and the block set then includes positions never expanded.
			if (visited.size() > MAX_BLOCKS) {
				tooLarge = true;
				break;
			}

			BlockPos pos = queue.poll();
			NetworkMember member = NetworkMemberBlock.at(level, pos, null);
			// A position with no member on its null side is dropped; only the start is expanded
			// regardless.
			if (member == null && !pos.equals(start)) {
				continue;
			}

			if (member != null && member.getStorage() != null && hosts.add(member.getStorage())) {
				ordered.add(member.getStorage());
			}

			if (member != null && member.getEra() != null) {
				eras.add(member.getEra());
				eraAt.put(pos, member.getEra());
			}

			if (member != null && member.isBridge()) {
				bridges.add(pos);
			}

			if (member != null && member.getCraftingComputer() != null) {
				computers.add(member.getCraftingComputer());
			}

			if (member != null && member.getDataProcessor() != null) {
				processors.add(member.getDataProcessor());
			}

			// Short-circuit: per-block members add a charge at every position without touching the
			// charged set; all others add one only on first sight.
			if (member != null && (member.chargedPerBlock() || charged.add(member))) {
				charges.add(new Charge(member, pos));
			}

			if (member != null && member.isEnergyAccepter()) {
				accepters.add(pos);
			}

			for (Direction direction : Direction.values()) {
				BlockPos next = pos.m_121945_(direction);
				if (!level.m_46749_(next)) {
					continue;
				}

				// A start block that isn't a member itself still links to its neighbours.
				if (member == null || NetworkMemberBlock.at(level, pos, direction) != null) {
					// A link needs a member on this block's side facing next and on next's side
					// facing back. Links go both ways, so lists may hold a position twice; the
					// section walk's seen set absorbs that.
					if (NetworkMemberBlock.at(level, next, direction.m_122424_()) != null) {
						links.computeIfAbsent(pos, p -> new ArrayList<>()).add(next);
						links.computeIfAbsent(next, p -> new ArrayList<>()).add(pos);
						// Each position is queued at most once.
						if (visited.add(next)) {
							queue.add(next);
						}
					}
				}
			}
		}

		// Fewer than two eras can't conflict, so the section walk is skipped.
		Set<ComputerEra> conflicting = eras.size() <= 1
				? Set.of()
				: conflicting(eraAt, bridges, links);
		// Accepters are sorted by position, so the paying accepter is the same each scan.
		return new StorageNetwork(List.copyOf(ordered), Collections.unmodifiableSet(eras),
				conflicting, tooLarge, Collections.unmodifiableSet(visited),
				List.copyOf(computers), List.copyOf(processors), List.copyOf(charges),
				accepters.stream().sorted().toList());
	}

	/**
	 * Splits the network into sections separated by bridges and returns every era of any
	 * section that holds more than one era.
	 */
	private static Set<ComputerEra> conflicting(Map<BlockPos, ComputerEra> eraAt,
	                                            Set<BlockPos> bridges,
	                                            Map<BlockPos, List<BlockPos>> links) {
		Set<ComputerEra> conflicting = EnumSet.noneOf(ComputerEra.class);
		// Bridges start as seen, so no section walk enters or crosses one and a bridge's own era
		// never counts. Example: eras A and B joined only through a bridge give none; joined
		// directly, both are returned.
		Set<BlockPos> seen = new HashSet<>(bridges);

		for (BlockPos from : eraAt.keySet()) {
			// Era positions already reached by an earlier section start no new walk.
			if (!seen.add(from)) {
				continue;
			}

			Set<ComputerEra> sectionEras = EnumSet.noneOf(ComputerEra.class);
			Queue<BlockPos> queue = new ArrayDeque<>(List.of(from));
			while (!queue.isEmpty()) {
				BlockPos pos = queue.poll();
				if (eraAt.containsKey(pos)) {
					sectionEras.add(eraAt.get(pos));
				}

				for (BlockPos next : links.getOrDefault(pos, List.of())) {
					if (seen.add(next)) {
						queue.add(next);
					}
				}
			}

			if (sectionEras.size() > 1) {
				conflicting.addAll(sectionEras);
			}
		}

		return Collections.unmodifiableSet(conflicting);
	}

	public boolean isTooLarge() {
		return tooLarge;
	}

	public List<CraftingComputerState> getCraftingComputers() {
		return craftingComputers;
	}

	public List<DataProcessorState> getDataProcessors() {
		return dataProcessors;
	}

	public List<StorageHost> getHosts() {
		return hosts;
	}

	/**
	 * Whether a host's cells count: hosts that need no processor always do; others only if
	 * the network's highest processor era reaches the host's era.
	 */
	public boolean isWorking(StorageHost host) {
		// Enum comparison: a processor of the host's own era or any later one is enough.
		return !host.needsProcessor()
				|| (processor != null && processor.compareTo(host.getEra()) >= 0);
	}

	/**
	 * Eras of hosts lacking a strong-enough processor.
	 */
	public Set<ComputerEra> getErasWithoutProcessor() {
		Set<ComputerEra> without = EnumSet.noneOf(ComputerEra.class);
		for (StorageHost host : hosts) {
			if (!isWorking(host)) {
				without.add(host.getEra());
			}
		}
		return without;
	}

	public Set<ComputerEra> getEras() {
		return eras;
	}

	/**
	 * Eras that share a section of the network not separated by bridges.
	 */
	public Set<ComputerEra> getConflictingEras() {
		return conflictingEras;
	}

	/**
	 * This network's total power cost.
	 */
	public long getPowerCost(Level level) {
		long cost = 0;
		for (Charge charge : charges) {
			cost += charge.member().powerCost(level, charge.pos());
		}
		return cost;
	}

	/**
	 * The energy accepters in this network, sorted by position.
	 */
	public List<BlockPos> getAccepters() {
		return accepters;
	}

	/**
	 * The accepter that pays for this network: the first by position, or {@code null} with
	 * no accepters.
	 */
	@Nullable
	public BlockPos getPayingAccepter() {
		return accepters.isEmpty() ? null : accepters.get(0);
	}

	/**
	 * Whether this network is powered: always with power disabled; with no accepters, only
	 * when it costs nothing; otherwise when the paying accepter paid recently.
	 */
	public boolean isPowered(Level level) {
		if (!ECConfig.powerEnabled()) {
			return true;
		}
		BlockPos paying = getPayingAccepter();
		if (paying == null) {
			// With no accepter nothing can pay, so only a cost of zero counts as powered.
			return getPowerCost(level) == 0;
		}
		// The paying position must still hold an EnergyAccepterBlockEntity; any other block there
		// means unpowered.
		return level.m_7702_(paying) instanceof EnergyAccepterBlockEntity accepter
				&& accepter.paidRecently(level.m_46467_());
	}

	/**
	 * Aggregated cells, or {@link NetworkStorage#EMPTY} when the network is too large, has
	 * conflicting eras or is unpowered.
	 */
	public NetworkStorage getUsableStorage(Level level) {
		// Size and conflicts are checked first, so isPowered, which reads block entities, runs
		// only when they pass.
		return tooLarge || !conflictingEras.isEmpty() || !isPowered(level)
				? NetworkStorage.EMPTY
				: getStorage();
	}

	/**
	 * Aggregates every <em>working</em> host's cells into a virtual storage.
	 */
	public NetworkStorage getStorage() {
		// A new NetworkStorage is built on every call from the hosts' current cells.
		List<CellInventory> cells = new ArrayList<>();
		for (StorageHost host : hosts) {
			if (isWorking(host)) {
				cells.addAll(host.getCells());
			}
		}

		return new NetworkStorage(cells);
	}

	/**
	 * Only the cells of working hosts of one era.
	 */
	public NetworkStorage getStorage(ComputerEra era) {
		List<CellInventory> cells = new ArrayList<>();
		for (StorageHost host : hosts) {
			if (host.getEra() == era && isWorking(host)) {
				cells.addAll(host.getCells());
			}
		}

		return new NetworkStorage(cells);
	}
}
