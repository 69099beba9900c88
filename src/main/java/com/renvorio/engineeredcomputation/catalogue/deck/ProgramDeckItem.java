/*
 * Files filter cards into a deck but stores them only as program entries in the FILTER_DECK
 * component. cards turns each stored entry back into a card stack with FilterCardItem.of, and
 * setCards maps stacks to entries with FilterCardItem.filter, so DeckItem and the deck menu work
 * on stacks throughout.
 */
package com.renvorio.engineeredcomputation.catalogue.deck;

import com.renvorio.engineeredcomputation.catalogue.FilterCardItem;
import com.renvorio.engineeredcomputation.program.ProgramEntry;
import com.renvorio.engineeredcomputation.registration.ECDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A deck of filter cards.
 */
public class ProgramDeckItem extends DeckItem {
    /**
     * How many filter cards the deck holds.
     */
    public static final int CAPACITY = 8;

    private static final int BAR_COLOUR = 0xE08A2E;

    public ProgramDeckItem(Properties properties) {
        super(properties, CAPACITY);
    }

    /**
     * The filters in a stack's deck component, if it is a program deck at all.
     *
     * @param stack the deck to read
     * @return its filings; empty when nothing was ever filed
     */
    public static List<ProgramEntry> filters(ItemStack stack) {
        // Any other item, or a program deck that was never filed into, yields an empty list.
        return stack.getItem() instanceof ProgramDeckItem
                ? stack.getOrDefault(ECDataComponents.FILTER_DECK.get(), FilterDeck.EMPTY).cards()
                : List.of();
    }

    @Override
    public boolean isCard(ItemStack stack) {
        // Any stack of a FilterCardItem counts as a card, whatever filter it carries.
        return stack.getItem() instanceof FilterCardItem;
    }

    @Override
    public List<ItemStack> cards(ItemStack deck) {
        return filters(deck).stream().map(FilterCardItem::of).toList();
    }

    @Override
    public void setCards(ItemStack deck, List<ItemStack> cards) {
        // An empty list removes the component instead of storing an empty deck, so filters falls
        // back to EMPTY afterwards.
        if (cards.isEmpty()) {
            deck.remove(ECDataComponents.FILTER_DECK.get());
        } else {
            deck.set(ECDataComponents.FILTER_DECK.get(), new FilterDeck(cards.stream()
                    .map(FilterCardItem::filter).toList()));
        }
    }

    @Override
    protected int barColour() {
        return BAR_COLOUR;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        List<ProgramEntry> filters = filters(stack);
        tooltip.add(Component.translatable("tooltip.engineered_computation.program_deck.cards", filters.size(), CAPACITY)
                .withStyle(ChatFormatting.GRAY));

        // Each filed filter gets its own line and the list is never folded; the deck holds at most
        // eight.
        for (ProgramEntry entry : filters) {
            tooltip.add(Component.literal(" ").append(FilterCardItem.describe(entry)));
        }
    }
}
