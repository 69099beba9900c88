package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * The recipe tree for one request: ingredient counts and craft runs.
 *
 * @param steps       the patterns to run and how often each runs
 * @param fromStorage ingredients taken from storage
 * @param toCraft     everything crafted along the way (surplus included)
 * @param missing     ingredients that could be neither taken from storage nor crafted
 */
public record CraftingPlan(ItemKey target, Optional<TagKey<Item>> targetTag, long amount, List<CraftingPlan.Step> steps,
                           Map<ItemKey, Long> fromStorage, Map<ItemKey, Long> toCraft, Map<ItemKey, Long> missing) {

    public record Step(ProvidedPattern provided, long runs) {
    }

    /**
     * Possible only when nothing is missing and there is at least one step to run. A plan with no
     * steps is never possible.
     */
    public boolean isPossible() {
        return missing.isEmpty() && !steps.isEmpty();
    }
}
