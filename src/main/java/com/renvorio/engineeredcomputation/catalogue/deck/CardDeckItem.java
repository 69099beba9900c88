package com.renvorio.engineeredcomputation.catalogue.deck;

import com.renvorio.engineeredcomputation.catalogue.CatalogueCardItem;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.multiblock.drive.EraDriveState;
import com.renvorio.engineeredcomputation.registration.ECDataComponents;

import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

/**
 * A deck of catalogue cards. Sneak-using it on a multiblock part inserts it into a drive
 * bay.
 */
public class CardDeckItem extends DeckItem {
    /**
     * Packed RGB.
     */
    private static final int BAR_COLOUR = 0x6A8FCF;

    /**
     * How many of the deck's cards its tooltip lists before folding the rest away.
     */
    private static final int LISTED = 6;

    public CardDeckItem(Properties properties, int capacity) {
        super(properties, capacity);
    }

    /**
     * The cards in a stack's deck component, if it is a card deck at all.
     *
     * @param stack the deck to read
     * @return its cards; empty when nothing was ever filed
     */
    public static CardDeck deck(ItemStack stack) {
        // Any other item reads as an empty deck without touching its components.
        return stack.getItem() instanceof CardDeckItem
                ? stack.getOrDefault(ECDataComponents.CARD_DECK.get(), CardDeck.EMPTY) : CardDeck.EMPTY;
    }

    /**
     * Write a deck back, removing the component when this one holds none.
     *
     * @param stack the deck to write
     * @param deck  what it now files
     */
    public static void setDeck(ItemStack stack, CardDeck deck) {
        // An empty deck is stored as no component at all, and deck() reads both cases as EMPTY.
        if (deck.isEmpty()) {
            stack.remove(ECDataComponents.CARD_DECK.get());
        } else {
            stack.set(ECDataComponents.CARD_DECK.get(), deck);
        }
    }

    @Override
    public boolean isCard(ItemStack stack) {
        // Any stack CatalogueCardItem.card reads a card from counts, whatever its item.
        return CatalogueCardItem.card(stack) != null;
    }

    @Override
    public List<ItemStack> cards(ItemStack deck) {
        return deck(deck).cards().stream().map(CatalogueCardItem::punched).toList();
    }

    @Override
    public void setCards(ItemStack deck, List<ItemStack> cards) {
        // Stacks that give no card are dropped, so the deck can come out shorter than the list.
        setDeck(deck, new CardDeck(cards.stream()
                .map(CatalogueCardItem::card)
                .filter(Objects::nonNull)
                .toList()));
    }

    @Override
    protected int barColour() {
        return BAR_COLOUR;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Only a sneaking player clicking a multiblock part reaches the drive bay.
        if (player != null && player.isSecondaryUseActive()
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof MultiblockPartBlockEntity part) {
            return EraDriveState.insertIntoBay(part, player, context.getHand(), context.getClickLocation());
        }

        // PASS lets the click go on to use, which opens the deck's menu.
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        CardDeck deck = deck(stack);
        tooltip.add(Component.translatable("tooltip.engineered_computation.card_deck.cards",
                        deck.size(), getCapacity())
                .withStyle(ChatFormatting.GRAY));

        // At most LISTED lines; a deck of 9 shows its first 6 cards.
        for (int card = 0; card < Math.min(LISTED, deck.size()); card++) {
            tooltip.add(Component.literal(" ")
                    .append(deck.cards().get(card).label())
                    .withStyle(ChatFormatting.DARK_AQUA));
        }

        // Negative for decks of LISTED or fewer, which then get no fold line; 9 cards give "3
        // more".
        int unlisted = deck.size() - LISTED;
        if (unlisted > 0) {
            tooltip.add(Component.translatable("tooltip.engineered_computation.card_deck.more", unlisted)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

}
