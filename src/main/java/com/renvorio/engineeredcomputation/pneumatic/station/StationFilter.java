package com.renvorio.engineeredcomputation.pneumatic.station;

import com.renvorio.engineeredcomputation.catalogue.FilterCardItem;
import com.renvorio.engineeredcomputation.catalogue.deck.ProgramDeckItem;
import com.renvorio.engineeredcomputation.program.ProgramEntry;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A filter set gathered from a filter card or a program deck.
 *
 * @param blocking whether matches are turned away instead of let through
 */
public record StationFilter(List<ProgramEntry> filters, boolean blocking) {

    /**
     * The filter set of one card, or null when the stack is not a card.
     */
    @Nullable
    public static StationFilter of(ItemStack card, boolean blocking) {
        if (card.getItem() instanceof FilterCardItem) {
            // A card gives exactly one filter; a deck gives all of its entries.
            return new StationFilter(List.of(FilterCardItem.filter(card)), blocking);
        }
        if (card.getItem() instanceof ProgramDeckItem) {
            return new StationFilter(ProgramDeckItem.filters(card), blocking);
        }
        return null;
    }

    public static boolean isCard(ItemStack stack) {
        return stack.getItem() instanceof FilterCardItem || stack.getItem() instanceof ProgramDeckItem;
    }

    /**
     * Whether an item may be accepted, or has to be turned away.
     */
    public boolean allows(ItemStack stack) {
        // A match is let through unless blocking, and refused when blocking. An empty list matches
        // nothing, so it refuses everything unless blocking.
        return filters.stream().anyMatch(filter -> filter.matches(stack)) != blocking;
    }
}
