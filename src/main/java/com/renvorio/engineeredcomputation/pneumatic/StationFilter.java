package com.renvorio.engineeredcomputation.pneumatic;

import com.renvorio.engineeredcomputation.adapter.ProgramEntry;
import com.renvorio.engineeredcomputation.catalogue.FilterCardItem;
import com.renvorio.engineeredcomputation.catalogue.ProgramDeckItem;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A station filter: one filter card's entry, or a program deck's entries,
 * inverted when blocking.
 */
public record StationFilter(List<ProgramEntry> filters, boolean blocking) {
    /** Builds a filter from a card stack — null if it is neither card kind. */
    @Nullable
    public static StationFilter of(ItemStack card, boolean blocking) {
        // A filter card gives one entry and a deck gives all of its entries. Any other item gives
        // null, so callers must check isCard or the null.
        if (card.m_41720_() instanceof FilterCardItem)
            return new StationFilter(List.of(FilterCardItem.filter(card)), blocking);
        if (card.m_41720_() instanceof ProgramDeckItem)
            return new StationFilter(ProgramDeckItem.filters(card), blocking);
        return null;
    }

    /** True if the stack is a filter card or a program deck. */
    public static boolean isCard(ItemStack stack) {
        return stack.m_41720_() instanceof FilterCardItem
                || stack.m_41720_() instanceof ProgramDeckItem;
    }

    /** Whether an item passes: it matches any entry, inverted when blocking. */
    public boolean allows(ItemStack stack) {
        // Match XOR blocking: a match passes unless blocking. An empty entry list passes nothing,
        // or everything when blocking.
        return filters.stream().anyMatch(filter -> filter.matches(stack)) != blocking;
    }
}
