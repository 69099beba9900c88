package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Walks a recipe tree for one request: what is taken from storage, what is
 * crafted in between, and what is missing.
 */
public final class CraftingPlanner {

    /**
     * Deepest chain of patterns expanded at once; needs deeper than this count as missing.
     */
    private static final int MAX_DEPTH = 32;
    /** Largest amount planned for one request. */
    public static final long MAX_AMOUNT = 1_000_000;

    private final List<ProvidedPattern> patterns;
    /** Patterns able to craft an item; patterns with tag inputs are left out. */
    private final Map<ItemKey, List<Integer>> makers = new HashMap<>();

    private final Map<ItemKey, Long> stock;
    /** Leftovers of already planned runs, available to later consumers. */
    private final Map<ItemKey, Long> surplus = new HashMap<>();
    private final Map<ItemKey, Long> fromStorage = new LinkedHashMap<>();
    private final Map<ItemKey, Long> toCraft = new LinkedHashMap<>();
    private final Map<ItemKey, Long> missing = new LinkedHashMap<>();
    private final Map<Integer, Long> runs = new LinkedHashMap<>();
    /**
     * Patterns currently being expanded. A pattern on it is not used again for its own inputs,
     * which ends cycles.
     */
    private final Deque<Integer> making = new ArrayDeque<>();

    private CraftingPlanner(List<ProvidedPattern> patterns, Map<ItemKey, Long> stock) {
        this.patterns = patterns;
        // Copied, since planning takes from it.
        this.stock = new HashMap<>(stock);
        for (int i = 0; i < patterns.size(); i++) {
            if (patterns.get(i).pattern().hasTags()) continue;
            for (ItemKey output : patterns.get(i).pattern().outputTotals().keySet())
                makers.computeIfAbsent(output, any -> new ArrayList<>()).add(i);
        }
        // Direct patterns are tried before the others.
        makers.values().forEach(list -> list.sort(
                (a, b) -> Boolean.compare(!patterns.get(a).isDirect(), !patterns.get(b).isDirect())));
    }

    /** Plans an order for an item. */
    public static CraftingPlan plan(ItemKey target, long amount, Map<ItemKey, Long> stock, List<ProvidedPattern> patterns) {
        CraftingPlanner planner = new CraftingPlanner(patterns, stock);
        // Held between 1 and MAX_AMOUNT: 0 plans 1, and 5,000,000 plans 1,000,000.
        amount = Math.max(1, Math.min(MAX_AMOUNT, amount));
        // The target is never taken from storage, so it is crafted even when stock holds it.
        planner.need(target, amount, true);
        return planner.result(target, Optional.empty(), amount);
    }

    /**
     * Plans runs of an offered pattern for its primary output.
     */
    public static CraftingPlan planOffer(ProvidedPattern offer, long amount, Map<ItemKey, Long> stock,
                                         List<ProvidedPattern> patterns) {
        List<ProvidedPattern> all = new ArrayList<>(patterns);
        all.add(offer);
        CraftingPlanner planner = new CraftingPlanner(all, stock);
        amount = Math.max(1, Math.min(MAX_AMOUNT, amount));
        Pattern resolved = offer.resolved();
        int primary = resolved.primaryIndex();
        ItemKey target = ItemKey.of(resolved.primaryOutput());
        // An unresolved offer plans no runs. Each tag slot without a choice adds one to missing.
        if (!offer.isResolved()) {
            // Tag inputs without a chosen item count as missing.
            offer.pattern().inputTags().forEach((slot, tag) -> {
                if (!offer.choices().containsKey(slot))
                    planner.missing.merge(ItemKey.of(offer.pattern().input(slot)), 1L, Long::sum);
            });
        } else {
            // The offer was added last, so its index is the last one.
            planner.run(all.size() - 1, resolved, target, amount);
        }
        return planner.result(target, resolved.outputTag(primary), amount);
    }

    private CraftingPlan result(ItemKey target, Optional<TagKey<Item>> targetTag, long amount) {
        List<CraftingPlan.Step> steps = new ArrayList<>();
        runs.forEach((index, count) -> steps.add(new CraftingPlan.Step(patterns.get(index), count)));
        return new CraftingPlan(target, targetTag, amount, List.copyOf(steps), ordered(fromStorage),
                ordered(toCraft), ordered(missing));
    }

    private static Map<ItemKey, Long> ordered(Map<ItemKey, Long> map) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }

    /**
     * Covers an amount from surplus, from storage (except for the target) or by
     * crafting; whatever is left counts as missing.
     */
    private void need(ItemKey key, long amount, boolean target) {
        amount -= take(surplus, key, amount);
        if (!target) {
            long taken = take(stock, key, amount);
            if (taken > 0) fromStorage.merge(key, taken, Long::sum);
            amount -= taken;
        }
        if (amount <= 0) return;

        // The first maker not already being expanded.
        Integer maker = makers.getOrDefault(key, List.of()).stream()
                .filter(index -> !making.contains(index)).findFirst().orElse(null);
        if (maker == null || making.size() >= MAX_DEPTH) {
            missing.merge(key, amount, Long::sum);
            return;
        }
        run(maker, patterns.get(maker).resolved(), key, amount);
    }

    private void run(int index, Pattern pattern, ItemKey key, long amount) {
        // key must be one of the pattern's outputs.
        long perRun = pattern.outputTotals().get(key);
        // Runs round up: 10 needed at 4 per run gives 3 runs and a surplus of 2.
        long count = (amount + perRun - 1) / perRun;
        making.push(index);
        pattern.inputTotals().forEach((input, each) -> need(input, each * count, false));
        making.pop();
        // Recorded after its inputs are planned, so a step first appears after the steps first
        // needed to feed it.
        runs.merge(index, count, Long::sum);
        pattern.outputTotals().forEach((output, each) -> {
            toCraft.merge(output, each * count, Long::sum);
            surplus.merge(output, each * count, Long::sum);
        });
        // The overproduction of the requested output stays around for later consumers.
        take(surplus, key, amount);
    }

    /** @return what was taken */
    private static long take(Map<ItemKey, Long> from, ItemKey key, long amount) {
        long have = from.getOrDefault(key, 0L);
        // Never takes more than is there.
        long taken = Math.min(have, amount);
        if (taken > 0) from.put(key, have - taken);
        return taken;
    }
}
