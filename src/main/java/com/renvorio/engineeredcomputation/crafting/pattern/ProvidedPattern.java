package com.renvorio.engineeredcomputation.crafting.pattern;

import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/// A pattern the computer knows about, with just enough provenance to craft it: which slot in
/// which processor it came from, and which item was chosen for each of its tag slots. Direct
/// patterns have no processor.
public record ProvidedPattern(
        Pattern pattern,
        @Nullable BlockPos processor,
        int slot,
        Map<Integer, Item> choices,
        // Accepted alternatives per item.
        java.util.Map<ItemKey, java.util.List<ItemKey>> accepted) {

    /**
     * Direct patterns have no processor and use slot -1. isDirect() checks only the processor.
     */
    public static ProvidedPattern direct(Pattern pattern) {
        return new ProvidedPattern(pattern, null, -1, Map.of(), Map.of());
    }

    public static ProvidedPattern abstractAt(Pattern pattern, BlockPos processor, int slot) {
        return new ProvidedPattern(pattern, processor, slot, Map.of(), Map.of());
    }

    public ProvidedPattern accepting(java.util.Map<ItemKey, java.util.List<ItemKey>> accepted) {
        return new ProvidedPattern(pattern, processor, slot, choices, accepted);
    }

    public boolean isDirect() {
        return processor == null;
    }

    public ProvidedPattern choosing(Map<Integer, Item> choices) {
        // The choices are stored as an immutable copy, so later changes to the caller's map don't
        // reach this pattern.
        return new ProvidedPattern(pattern, processor, slot, Map.copyOf(choices), accepted);
    }

    /// The pattern with its input tag slots resolved by the chosen items, or the pattern
    /// unchanged if the choices don't resolve it.
    public Pattern resolved() {
        // Choices that don't resolve the tags leave the pattern as it is. isResolved() tells that
        // case apart from success.
        return pattern.inputTags().isEmpty() ? pattern : pattern.resolve(choices).orElse(pattern);
    }

    public boolean isResolved() {
        // A pattern without input tags always counts as resolved.
        return pattern.inputTags().isEmpty() || pattern.resolve(choices).isPresent();
    }

    @Nullable
    public BlockPos processor() {
        return processor;
    }
}
