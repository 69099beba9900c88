package com.renvorio.engineeredcomputation.crafting.pattern;

import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * The item swaps a pattern can make good on: every alternative substitution for an input
 * that leaves the pattern crafting the same result, and every alternative pattern whose
 * swapped inputs craft a related result. Both are computed from the recipe manager and
 * cached per recipe manager and pattern.
 */
public final class FuzzyPatterns {
    private FuzzyPatterns() {}

    /**
     * Tags with more members than this add nothing to related(), which keeps the swap pools and
     * the combination count small.
     */
    private static final int MAX_TAG_SIZE = 64;

    /**
     * The ceiling for the combinatorial search over a pattern's input swaps. Past it no
     * derived patterns are searched and the pattern keeps only its own recipe.
     */
    private static final int MAX_COMBINATIONS = 2048;

    /**
     * Weak keys: entries for a recipe manager go once nothing else holds that manager, so results
     * computed against one recipe set are not reused with another. Inner maps are keyed by pattern
     * value equality.
     */
    private static final Map<RecipeManager, Map<Pattern, Map<ItemKey, List<ItemKey>>>> ACCEPTED =
            new WeakHashMap<>();
    private static final Map<RecipeManager, Map<Pattern, List<Pattern>>> DERIVED = new WeakHashMap<>();

    /**
     * For each pattern input (keyed by the requested key), the keys that may be delivered in
     * its place: the requested key itself plus every ingredient alternative that leaves the
     * crafted result unchanged. Empty for patterns that do not accept fuzzy inputs.
     */
    public static Map<ItemKey, List<ItemKey>> accepted(Level level, Pattern pattern) {
        if (!pattern.fuzzyInputs() || pattern.mode() != Pattern.Mode.DIRECT) return Map.of();
        return ACCEPTED.computeIfAbsent(level.getRecipeManager(), manager -> new HashMap<>())
                .computeIfAbsent(pattern, p -> findAccepted(level, p));
    }

    /**
     * Alternative patterns, one per distinct result, whose substituted inputs craft an item
     * sharing a tag with this pattern's primary output. Empty for patterns that do not accept
     * fuzzy outputs or have no output.
     */
    public static List<Pattern> derived(Level level, Pattern pattern) {
        if (!pattern.fuzzyOutputs() || pattern.mode() != Pattern.Mode.DIRECT
                || pattern.primaryIndex() < 0) {
            return List.of();
        }
        return DERIVED.computeIfAbsent(level.getRecipeManager(), manager -> new HashMap<>())
                .computeIfAbsent(pattern, p -> findDerived(level, p));
    }

    private static Map<ItemKey, List<ItemKey>> findAccepted(Level level, Pattern pattern) {
        var recipe = pattern.recipe(level);
        if (recipe.isEmpty()) return Map.of();
        Map<ItemKey, List<ItemKey>> accepted = new LinkedHashMap<>();
        for (ItemKey input : pattern.inputTotals().keySet()) {
            // Linked so the requested variant is always offered first.
            Set<ItemKey> keys = new LinkedHashSet<>();
            keys.add(input);
            for (Ingredient ingredient : recipe.get().value().getIngredients()) {
                // Only ingredients that already accept the requested item are searched for
                // alternatives.
                if (!ingredient.test(input.displayStack())) continue;
                for (ItemStack variant : ingredient.getItems()) {
                    // Keyed at count 1, so the key names the item and its components. The slot
                    // count is restored by swap().
                    ItemKey key = ItemKey.of(variant.copyWithCount(1));
                    if (keys.contains(key)) continue;
                    // Each alternative is tried alone, with only this input swapped, and is kept
                    // only when the crafted result matches in item, components and count.
                    if (sameResult(level, swap(pattern, Map.of(input, key)), pattern)) keys.add(key);
                }
            }
            accepted.put(input, List.copyOf(keys));
        }
        return Collections.unmodifiableMap(accepted);
    }

    private static List<Pattern> findDerived(Level level, Pattern pattern) {
        ItemStack primary = pattern.primaryOutput();
        Set<Item> equivalents = related(primary.getItem());
        // Each input may be swapped for any item sharing one of its tags; combinations are
        // enumerated as mixed-radix numbers, where 0 is the unchanged pattern.
        List<ItemKey> requested = new ArrayList<>(pattern.inputTotals().keySet());
        List<List<ItemKey>> pools = new ArrayList<>();
        // A long, since it is the product of up to nine pool sizes. For example, pools of 4, 5 and
        // 3 give 60 combinations, of which 59 are swaps.
        long combinations = 1;
        for (ItemKey key : requested) {
            List<ItemKey> pool = new ArrayList<>();
            pool.add(key);
            for (Item item : related(key.getItem())) {
                if (item != key.getItem()) pool.add(ItemKey.of(new ItemStack(item)));
            }
            pools.add(pool);
            combinations *= pool.size();
        }
        // Checked after the pools are built. With no related output item, no variant could qualify
        // anyway.
        if (equivalents.isEmpty() || combinations > MAX_COMBINATIONS) return List.of();

        Map<ItemKey, Pattern> derived = new LinkedHashMap<>();
        // Starts at 1 to skip the unchanged pattern. With pool sizes 2 and 3, index 5 picks entry
        // 5 % 2 = 1 for the first slot, then entry (5 / 2) % 3 = 2 for the second.
        for (long indices = 1; indices < combinations; indices++) {
            long rest = indices;
            Map<ItemKey, ItemKey> bySlot = new HashMap<>();
            for (int i = 0; i < requested.size(); i++) {
                List<ItemKey> pool = pools.get(i);
                // The remainder is below pool.size(), so the cast cannot lose anything.
                bySlot.put(requested.get(i), pool.get((int) (rest % pool.size())));
                rest /= pool.size();
            }
            Pattern variant = swap(pattern, bySlot);
            ItemStack result = resultOf(level, variant);
            ItemKey resultKey = result.isEmpty() ? null : ItemKey.of(result);
            // related() excludes the primary item, so variants crafting that same item are never
            // derived. Only the first variant per distinct result key is kept.
            if (resultKey == null || !equivalents.contains(result.getItem())
                    || derived.containsKey(resultKey)) {
                continue;
            }
            // Derived patterns carry no tags and have fuzzy outputs off, so they never derive
            // further patterns themselves.
            derived.put(resultKey, new Pattern(Pattern.Mode.DIRECT, variant.inputs(), List.of(result),
                    Map.of(), Map.of(), pattern.fuzzyInputs(), false));
        }
        return List.copyOf(derived.values());
    }

    /** Items sharing a tag with the given item — the equivalence used for results and inputs. */
    private static Set<Item> related(Item item) {
        Set<Item> items = new LinkedHashSet<>();
        for (var tag : item.builtInRegistryHolder().tags().toList()) {
            List<Item> members = Pattern.itemsOf(tag);
            if (members.size() <= MAX_TAG_SIZE) items.addAll(members);
        }
        // The item itself is removed, so pools hold it only once, at index 0.
        items.remove(item);
        return items;
    }

    private static Pattern swap(Pattern pattern, Map<ItemKey, ItemKey> swaps) {
        List<ItemStack> inputs = new ArrayList<>();
        for (ItemStack input : pattern.inputs()) {
            // Empty slots are never replaced. A replacement keeps the slot's original count.
            ItemKey replacement = input.isEmpty() ? null : swaps.get(ItemKey.of(input));
            inputs.add(replacement == null ? input : replacement.toStack(input.getCount()));
        }
        // The swapped pattern has no tags and no fuzzy flags. It is only used for recipe lookup.
        return new Pattern(Pattern.Mode.DIRECT, inputs, pattern.outputs());
    }

    private static boolean sameResult(Level level, Pattern variant, Pattern pattern) {
        ItemStack crafted = resultOf(level, variant);
        ItemStack expected = pattern.primaryOutput();
        return ItemStack.isSameItemSameComponents(crafted, expected)
                && crafted.getCount() == expected.getCount();
    }

    /** The crafting result of a pattern, or empty when its inputs craft nothing. */
    public static ItemStack resultOf(Level level, Pattern pattern) {
        CraftingInput input = pattern.craftingInput();
        // Empty when no crafting recipe matches the grid.
        return level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(holder -> holder.value().assemble(input, level.registryAccess()))
                .orElse(ItemStack.EMPTY);
    }
}
