package com.renvorio.engineeredcomputation.catalogue;

import com.renvorio.engineeredcomputation.multiblock.era.EraDriveState;
import com.renvorio.engineeredcomputation.pneumatic.ReceivingStationBlockEntity;
import com.renvorio.engineeredcomputation.pneumatic.TubeCarriers;
import com.renvorio.engineeredcomputation.pneumatic.TubeNetwork;
import com.renvorio.engineeredcomputation.pneumatic.TubeStationBlockEntity;
import com.renvorio.engineeredcomputation.storage.CellContents;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.terminal.TerminalStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The catalogue desk's logic, independent of any screen. A desk is a teletype next to a
 * receiving station (its home); it reads the catalogue cards filed on that station's tube
 * network and can:
 *
 * <ul>
 *   <li>list everything the cards tally, and which of it can reach the chosen outlet;</li>
 *   <li>request items, asking the stations that hold them to deliver to the chosen outlet,
 *       falling back to the home station when no valid outlet is chosen;</li>
 *   <li>deposit items, sending them from home to stations that hold the item or will take it.</li>
 * </ul>
 */
public final class CatalogueDesk {

    /** Calls to {@link #view()} between re-reads of the catalogues. */
    public static final int REFRESH_TICKS = 10;

    /** A station and its last catalogued tally. */
    public record Source(TubeStationBlockEntity station, CellContents tally) {

    }

    /**
     * What the desk can see: the network's combined {@code contents}, the items that cannot
     * reach the outlet ({@code unreachable}), the stations that can ({@code sources}), and the
     * {@code outlets} a request may be aimed at.
     */
    public record View(@Nullable BlockPos home, @Nullable BlockPos outlet,
                       Map<ItemKey, Long> contents, Set<ItemKey> unreachable, List<Source> sources,
                       TerminalStats stats, List<BlockPos> outlets) {

        static final View EMPTY =
                new View(null, null, Map.of(), Set.of(), List.of(), TerminalStats.EMPTY, List.of());
    }

    /** The receiving station next to the teletype, if any. */
    @Nullable
    public static BlockPos home(Level level, BlockPos from) {
        // Faces are tried in Direction.values() order, and the first adjacent receiving station
        // becomes home.
        for (Direction face : Direction.values()) {
            if (level.m_7702_(from.m_121945_(face)) instanceof ReceivingStationBlockEntity) {
                return from.m_121945_(face);
            }
        }
        return null;
    }

    private final Level level;
    private final BlockPos teletype;
    private final Supplier<BlockPos> chosenOutlet;
    private View view = View.EMPTY;
    private int countdown;

    /** A desk that always delivers to its home station. */
    public CatalogueDesk(Level level, BlockPos teletype) {
        this(level, teletype, () -> null);
    }

    /**
     * @param chosenOutlet the outlet the player picked, read fresh with every look
     */
    public CatalogueDesk(Level level, BlockPos teletype, Supplier<BlockPos> chosenOutlet) {
        this.level = level;
        // Stored as an immutable copy so a mutable position passed in cannot move the desk later.
        this.teletype = teletype.m_7949_();
        this.chosenOutlet = chosenOutlet;
    }

    /** The cached view, re-read every {@link #REFRESH_TICKS} calls. */
    public View view() {
        // The first call finds countdown at 0 and reads at once. After a read, the next 10 calls
        // return the cache and the 11th re-reads. request, deposit and refresh zero the countdown
        // so the next call re-reads.
        if (countdown-- <= 0) {
            view = look();
            countdown = REFRESH_TICKS;
        }

        return view;
    }

    /** Makes the next {@link #view()} re-read, as after the outlet was changed. */
    public void refresh() {
        countdown = 0;
    }

    /**
     * Every receiving station on the network a request can be aimed at, home first and the
     * rest sorted by label.
     */
    public List<BlockPos> outlets() {
        BlockPos home = home(level, teletype);

        if (home == null) {
            return List.of();
        }

        List<BlockPos> others = new ArrayList<>();

        for (BlockPos end : TubeNetwork.of(level, home).getEnds()) {
            if (!end.equals(home) && level.m_7702_(end) instanceof ReceivingStationBlockEntity) {
                others.add(end);
            }
        }

        // Ties on label fall back to the packed position, so stations with equal labels keep a
        // fixed order between calls.
        others.sort(java.util.Comparator.comparing((BlockPos spot) -> label(spot).getString())
                .thenComparingLong(BlockPos::m_121878_));

        List<BlockPos> outlets = new ArrayList<>();
        outlets.add(home);
        outlets.addAll(others);
        return outlets;
    }

    /** The receiving station's label, or an empty component if there is no receiving station. */
    public Component label(BlockPos station) {
        return level.m_7702_(station) instanceof ReceivingStationBlockEntity rx
                ? rx.label()
                : Component.m_237119_();
    }

    /**
     * Ship {@code amount} of an item toward the outlet, asking every reachable station that
     * holds any of it, richest first. @return what is actually on its way
     */
    public int request(ItemKey key, int amount) {
        // A fresh look, not the cached view, so the outlet and tallies match the moment of the
        // request.
        View look = look();

        if (look.outlet == null || amount <= 0) {
            return 0;
        }

        List<Source> holders = new ArrayList<>();

        for (Source source : look.sources) {
            if (amountOf(source.tally, key) > 0) {
                holders.add(source);
            }
        }

        // Negated counts sort holders richest first.
        holders.sort(java.util.Comparator.comparingLong(
                (Source source) -> -amountOf(source.tally, key)));

        int sent = 0;

        for (Source source : holders) {
            // The cast cannot overflow because the min is bounded by the int still wanted. For
            // example, asking 100 from holders of 64 and 50 asks 64, then 36.
            int ask = (int) Math.min(amount - sent, amountOf(source.tally, key));

            // A station that refuses adds nothing, so the result can fall short of amount.
            if (ask > 0 && source.station.request(key, ask, look.outlet)) {
                sent += ask;
            }

            if (sent >= amount) {
                break;
            }
        }

        countdown = 0;
        return sent;
    }

    /** File a stack away; @return what no station along the network could take. */
    public ItemStack deposit(ItemStack stack) {
        BlockPos home = home(level, teletype);

        // Launching carriers needs a ServerLevel. On a client, with no home, or with an empty
        // stack, the stack comes back untouched.
        if (home == null || stack.m_41619_() || !(level instanceof ServerLevel serverLevel)) {
            return stack;
        }

        TubeNetwork network = TubeNetwork.of(level, home);
        ItemKey key = ItemKey.of(stack);

        // Stations whose filter rejects the item are skipped. Stations already holding it come
        // first, then stations with a non-blocking filter, then stations with a blocking filter
        // or that take new items.
        List<Source> holders = new ArrayList<>();
        List<Source> filtered = new ArrayList<>();
        List<Source> others = new ArrayList<>();

        for (CatalogueCard card : cards(network).values()) {
            TubeStationBlockEntity station = Catalogue.station(level, network, card);

            if (station == null) {
                continue;
            }

            var filter = station.filter();
            var source = new Source(station, card.tally());

            // A station with a filter that rejects the item is never a destination, even if it
            // already holds some.
            if (filter != null && !filter.allows(stack)) {
                continue;
            }

            if (amountOf(card.tally(), key) > 0) {
                holders.add(source);
            } else if (filter != null) {
                (filter.blocking() ? others : filtered).add(source);
            } else if (station.takesNewItems()) {
                others.add(source);
            }
        }

        // Among holders, the one already holding the most is tried first.
        holders.sort(java.util.Comparator.comparingLong(
                (Source source) -> -amountOf(source.tally, key)));

        List<Source> destinations = holders;
        destinations.addAll(filtered); // stations already holding the item come before the rest
        destinations.addAll(others);

        // The caller's stack is never shrunk. The copy is split into trips, and what remains of it
        // is returned.
        ItemStack leftover = stack.m_41777_();

        for (Source source : destinations) {
            List<BlockPos> path = network.route(home, source.station.m_58899_());

            // A station with no route from home is skipped by treating it as having no room.
            int room = path.isEmpty() ? 0 : source.station.room(leftover);

            while (room > 0 && !leftover.m_41619_()) {
                // Each trip is at most one full stack and at most the remaining room. The loop
                // ends when room runs out or the copy is empty.
                ItemStack trip = leftover.m_41620_(Math.min(room, leftover.m_41741_()));
                TubeCarriers.of(serverLevel).launch(serverLevel, trip, path);
                room -= trip.m_41613_();
            }

            if (leftover.m_41619_()) {
                break;
            }
        }

        countdown = 0;
        return leftover;
    }

    /**
     * Builds a fresh view. Without a home it reports that, with no outlet and no outlets to offer.
     */
    private View look() {
        BlockPos home = home(level, teletype);

        if (home == null) {
            return new View(null, null, Map.of(), Set.of(), List.of(),
                    TerminalStats.ofCatalogue(0, 0, 0, 0, 0, false, true, false), List.of());
        }

        TubeNetwork network = TubeNetwork.of(level, home);

        if (network.isTooLarge()) {
            // The network is too large to read; report that and offer only the home station.
            return new View(home, home, Map.of(), Set.of(), List.of(),
                    TerminalStats.ofCatalogue(0, 0, 0, 0, 0, true, false, false), List.of(home));
        }

        // The chosen outlet counts only while it is still a receiving station at an end of
        // this network; otherwise requests go home.
        BlockPos chosen = chosenOutlet.get();
        // The outlet falls back to home whenever the choice is null, off this network, or no
        // longer a receiving station.
        BlockPos outlet = chosen != null
                && network.getEnds().contains(chosen)
                && level.m_7702_(chosen) instanceof ReceivingStationBlockEntity
                ? chosen : home;
        List<EraDriveState> catalogues = Catalogue.on(level, network);
        int slots = 0;
        int filed = 0;

        for (EraDriveState catalogue : catalogues) {
            slots += Catalogue.capacity(catalogue);
            filed += Catalogue.cards(catalogue).size();
        }

        Map<ItemKey, Long> book = new HashMap<>();
        Set<ItemKey> reachable = new HashSet<>();
        List<Source> sources = new ArrayList<>();
        // The view shows items as coming if any carrier is headed for the outlet, or if any
        // reachable station still has requests for it.
        boolean coming = level instanceof ServerLevel serverLevel
                && TubeCarriers.of(serverLevel).getCarriers().stream()
                .anyMatch(carrier -> carrier.getDestination().equals(outlet));

        for (CatalogueCard card : cards(network).values()) {
            for (CellContents.Entry entry : card.tally().entries()) {
                // Every card's tally is counted in contents, even one whose station can no longer
                // be found.
                book.merge(entry.key(), entry.count(), Long::sum);
            }

            TubeStationBlockEntity station = Catalogue.station(level, network, card);

            if (station == null) {
                continue;
            }

            // A station is a source only if a route runs from it to the outlet. Its items then
            // count as reachable.
            if (!network.route(card.station().m_122646_(), outlet).isEmpty()) {
                sources.add(new Source(station, card.tally()));
                card.tally().entries().forEach(entry -> reachable.add(entry.key()));
                coming |= station.hasRequestsFor(outlet);
            }
        }

        // Items tallied on the network that no reachable source carries.
        Set<ItemKey> unfetchable = new HashSet<>(book.keySet());
        unfetchable.removeAll(reachable);
        return new View(home, outlet, book, unfetchable, sources,
                TerminalStats.ofCatalogue(filed, slots, book.size(), catalogues.size(),
                        sources.size(), false, false, coming), outlets());
    }

    /**
     * One card per station, taking the one with the latest talliedAt across all catalogues. On a
     * tie the first one seen stays. Insertion order follows the catalogues.
     */
    private Map<GlobalPos, CatalogueCard> cards(TubeNetwork network) {
        Map<GlobalPos, CatalogueCard> freshest = new LinkedHashMap<>();

        for (EraDriveState catalogue : Catalogue.on(level, network)) {
            for (CatalogueCard card : Catalogue.cards(catalogue)) {
                freshest.merge(card.station(), card,
                        (older, newer) -> newer.talliedAt() > older.talliedAt() ? newer : older);
            }
        }

        return freshest;
    }

    /**
     * Count of the first entry matching key, or 0 if the tally lacks it.
     */
    private static long amountOf(CellContents contents, ItemKey key) {
        for (CellContents.Entry entry : contents.entries()) {
            if (entry.key().equals(key)) {
                return entry.count();
            }
        }

        return 0;
    }
}
