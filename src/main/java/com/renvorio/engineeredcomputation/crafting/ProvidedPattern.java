package com.renvorio.engineeredcomputation.crafting;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * One pattern in a provider, plus where it came from: the processor and slot
 * holding an abstract pattern, or no processor for a direct one, and the
 * items chosen for its tagged inputs.
 */
public record ProvidedPattern(Pattern pattern, @Nullable BlockPos processor, int slot, Map<Integer, Item> choices) {

    public static ProvidedPattern direct(Pattern pattern) {
        // A direct pattern has a null processor, slot -1 and no choices.
        return new ProvidedPattern(pattern, null, -1, Map.of());
    }

    public static ProvidedPattern abstractAt(Pattern pattern, BlockPos processor, int slot) {
        return new ProvidedPattern(pattern, processor, slot, Map.of());
    }

    public boolean isDirect() {
        // A null processor is the only mark of a direct pattern. The slot is not checked.
        return processor == null;
    }

    /** This pattern with the given choices for its tagged inputs. */
    public ProvidedPattern choosing(Map<Integer, Item> choices) {
        // Map.copyOf rejects null keys or values and returns an immutable map. Later changes to
        // the argument do not reach this record.
        return new ProvidedPattern(pattern, processor, slot, Map.copyOf(choices));
    }

    /** The pattern with its input tags resolved by the choices, or the
     *  pattern unchanged when the choices do not resolve it. */
    public Pattern resolved() {
        // Failed resolution falls back to the raw pattern silently. Use isResolved to tell the two
        // cases apart.
        return pattern.inputTags().isEmpty() ? pattern
                : pattern.resolve(choices).orElse(pattern);
    }

    /** Whether the pattern has no input tags or the choices resolve them. */
    public boolean isResolved() {
        return pattern.inputTags().isEmpty() || pattern.resolve(choices).isPresent();
    }

    /**
     * Declared only to carry the Nullable mark onto the accessor.
     */
    public @Nullable BlockPos processor() {
        return processor;
    }
}
