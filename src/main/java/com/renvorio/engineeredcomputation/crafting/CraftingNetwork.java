package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.storage.NetworkStorage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Network-wide crafting views — available patterns, what's craftable, processor offers and
 * tentative plans — plus placing, listing and cancelling orders on the network's crafting
 * computers. Running an order lives on {@link CraftingComputerState}.
 */
public final class CraftingNetwork {
    /**
     * This class only holds static helpers and is never instantiated.
     */
    private CraftingNetwork() {}

    /**
     * Every pattern a network can fire: crafting computers' held DIRECT patterns plus those the
     * data processors provide.
     */
    public static List<ProvidedPattern> patterns(Level level, StorageNetwork network) {
        // Crafting-computer patterns come first and processor patterns after them. Duplicates are
        // kept.
        List<ProvidedPattern> patterns = new ArrayList<>();
        for (CraftingComputerState computer : network.getCraftingComputers()) {
            for (Pattern pattern : computer.getPatterns()) {
                patterns.add(ProvidedPattern.direct(pattern));
            }
        }
        for (DataProcessorState processor : network.getDataProcessors()) {
            patterns.addAll(processor.provided());
        }
        return patterns;
    }

    /**
     * Everything the network can make from patterns without tags. Empty with no crafting computer.
     */
    public static Set<ItemKey> craftables(Level level, StorageNetwork network) {
        // The linked set keeps first-seen order and drops an item that several patterns can make.
        Set<ItemKey> craftables = new LinkedHashSet<>();
        // Without a crafting computer no order can run, so nothing counts as craftable.
        if (network.getCraftingComputers().isEmpty()) {
            return craftables;
        }
        for (ProvidedPattern provided : patterns(level, network)) {
            // Tagged patterns need tag picks first, so they appear as offers instead.
            if (!provided.pattern().hasTags()) {
                craftables.addAll(provided.pattern().outputTotals().keySet());
            }
        }
        return craftables;
    }

    /**
     * Tagged data processor patterns, which need picks before they can be planned. Empty with no
     * crafting computer.
     */
    public static List<PatternOffer> offers(Level level, StorageNetwork network) {
        List<PatternOffer> offers = new ArrayList<>();
        if (network.getCraftingComputers().isEmpty()) {
            return offers;
        }
        for (ProvidedPattern provided : patterns(level, network)) {
            // Only patterns that come from a processor can become offers, because the offer
            // records the processor and slot.
            if (provided.pattern().hasTags() && provided.processor() != null) {
                offers.add(new PatternOffer(provided.processor(), provided.slot(), provided.pattern()));
            }
        }
        return offers;
    }

    /** A tentative plan for a requested amount — never mutates storage. */
    public static CraftingPlan plan(Level level, StorageNetwork network, NetworkStorage storage, ItemKey target, long amount) {
        // Planning works on a snapshot map of the stock, so storage is never changed here.
        return CraftingPlanner.plan(target, amount, stock(storage), patterns(level, network));
    }

    /** A tentative plan for a chosen offer and its tag picks. */
    public static Optional<CraftingPlan> planOffer(
            Level level, StorageNetwork network, NetworkStorage storage, PatternOffer.Choice choice, long amount) {
        PatternOffer offer = choice.offer();
        // An offer may be stale. The processor must still exist, still be on this network, and
        // still hold the same pattern in that slot.
        DataProcessorState processor = DataProcessorState.at(level, offer.processor());
        if (processor == null || !network.getDataProcessors().contains(processor)
                || !offer.pattern().equals(processor.getPatterns().get(offer.slot()))) {
            return Optional.empty();
        }
        ProvidedPattern provided = ProvidedPattern.abstractAt(offer.pattern(), offer.processor(), offer.slot())
                .choosing(choice.picks());
        return Optional.of(CraftingPlanner.planOffer(provided, amount, stock(storage), patterns(level, network)));
    }

    private static Map<ItemKey, Long> stock(NetworkStorage storage) {
        Map<ItemKey, Long> stock = new HashMap<>();
        storage.collect(stock);
        return stock;
    }

    /**
     * Places an order for a single craftable item: the emptiest crafting computer runs it.
     * {@code FAILED_DEPENDENCY} with no crafting computer, {@code INSUFFICIENT_STORAGE} with no
     * order room, {@code NOT_FOUND} when no possible plan can be started.
     */
    public static Optional<StatusCode> order(Level level, StorageNetwork network, NetworkStorage storage, ItemKey target, long amount) {
        // The plan is built inside a supplier so no planning happens when there is no computer or
        // no order room.
        return place(network, storage, () -> plan(level, network, storage, target, amount));
    }

    /** Places an order for a processor offer. */
    public static Optional<StatusCode> orderOffer(
            Level level, StorageNetwork network, NetworkStorage storage, PatternOffer.Choice choice, long amount) {
        // An offer that no longer resolves becomes null, which place reports as NOT_FOUND.
        return place(network, storage, () -> planOffer(level, network, storage, choice, amount).orElse(null));
    }

    private static Optional<StatusCode> place(
            StorageNetwork network, NetworkStorage storage, Supplier<CraftingPlan> planner) {
        if (network.getCraftingComputers().isEmpty()) {
            return Optional.of(StatusCode.FAILED_DEPENDENCY);
        }
        // The computer with room and the fewest orders takes the new order.
        CraftingComputerState computer = network.getCraftingComputers().stream()
                .filter(CraftingComputerState::hasRoom)
                .min(Comparator.comparingInt(c -> c.getOrders().size()))
                .orElse(null);
        if (computer == null) {
            return Optional.of(StatusCode.INSUFFICIENT_STORAGE);
        }
        CraftingPlan plan = planner.get();
        if (plan == null || !plan.isPossible()) {
            return Optional.of(StatusCode.NOT_FOUND);
        }
        // start also returns false when extraction falls short. That case is reported as
        // NOT_FOUND, like an impossible plan.
        return computer.start(plan, storage) ? Optional.empty() : Optional.of(StatusCode.NOT_FOUND);
    }

    /** True while any of the network's crafting computers has live orders. */
    public static boolean isProcessing(StorageNetwork network) {
        return network.getCraftingComputers().stream().anyMatch(computer -> !computer.getOrders().isEmpty());
    }

    /** Every live order on the network, in crafting-computer order. */
    public static List<OrderSummary> orders(StorageNetwork network) {
        List<OrderSummary> orders = new ArrayList<>();
        for (CraftingComputerState computer : network.getCraftingComputers()) {
            // A computer whose master position is still null is skipped, since summaries and
            // cancel both identify a computer by its position.
            if (computer.getMasterPos() == null) {
                continue;
            }
            for (CraftingOrder order : computer.getOrders()) {
                orders.add(OrderSummary.of(computer.getMasterPos(), order));
            }
        }
        return orders;
    }

    /** Cancels the order with {@code id} on the crafting computer at {@code computerPos}. */
    public static boolean cancel(StorageNetwork network, BlockPos computerPos, int id) {
        for (CraftingComputerState computer : network.getCraftingComputers()) {
            // equals is called on computerPos because getMasterPos may return null.
            if (computerPos.equals(computer.getMasterPos())) {
                // The first computer at that position decides the result, even when it has no
                // order with that id.
                return computer.cancel(id);
            }
        }
        return false;
    }
}
