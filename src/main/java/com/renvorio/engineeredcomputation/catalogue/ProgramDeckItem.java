/*
 * Stores filter cards as their filter entries rather than as item stacks, encoding them with the
 * FilterDeck codec under one key of the stack's tag. Reading rebuilds a fresh filter card from
 * each entry, and writing pulls the filter back out of each card, so only a card's filter survives
 * a trip through the deck.
 */
package com.renvorio.engineeredcomputation.catalogue;

import com.renvorio.engineeredcomputation.adapter.ProgramEntry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A deck of up to {@link #CAPACITY} filter cards, stored as a {@link FilterDeck} under one tag
 * of the stack.
 */
public class ProgramDeckItem extends DeckItem {

    public static final int CAPACITY = 8;

    private static final int BAR_COLOUR = 0xE08A2E;

    private static final String FILTER_DECK = "filter_deck";

    public ProgramDeckItem(Properties properties) {
        super(properties, CAPACITY);
    }

    /** The deck's filters — empty for any stack that is not a program deck. */
    public static List<ProgramEntry> filters(ItemStack deck) {
        // An empty list comes back when the stack is not a program deck, has no tag, lacks the
        // key, or holds a value the codec cannot parse.
        CompoundTag tag = deck.m_41783_();
        return deck.m_41720_() instanceof ProgramDeckItem && tag != null && tag.m_128441_(FILTER_DECK)
                ? FilterDeck.CODEC.parse(NbtOps.f_128958_, tag.m_128423_(FILTER_DECK))
                            .result().orElse(FilterDeck.EMPTY).cards()
                : List.of();
    }

    @Override
    public boolean isCard(ItemStack stack) {
        return stack.m_41720_() instanceof FilterCardItem;
    }

    @Override
    public List<ItemStack> cards(ItemStack deck) {
        // Each call builds new stacks, so callers can change them without affecting the stored
        // deck.
        return filters(deck).stream().map(FilterCardItem::of).toList();
    }

    @Override
    public void setCards(ItemStack deck, List<ItemStack> cards) {
        // Removing the key for an empty list makes filters fall through its missing-key path.
        // Lists longer than eight are cut by the FilterDeck constructor, and if encoding fails,
        // the old tag stays as it was.
        if (cards.isEmpty()) {
            deck.m_41749_(FILTER_DECK);
        } else {
            FilterDeck.CODEC.encodeStart(NbtOps.f_128958_,
                            new FilterDeck(cards.stream().map(FilterCardItem::filter).toList()))
                    .result().ifPresent(encoded -> deck.m_41784_().m_128365_(FILTER_DECK, encoded));
        }
    }

    @Override
    protected int barColour() {
        return BAR_COLOUR;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        List<ProgramEntry> programs = filters(stack);
        // A "count of capacity" line comes first, followed by one indented description per stored
        // filter.
        tooltip.add(Component.m_237110_("tooltip.engineered_computation.program_deck.cards",
                programs.size(), CAPACITY).m_130940_(ChatFormatting.GRAY));

        for (ProgramEntry program : programs) {
            tooltip.add(Component.m_237113_(" ").m_7220_(FilterCardItem.describe(program)));
        }
    }
}
