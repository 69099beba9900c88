package com.renvorio.engineeredcomputation.catalogue.deck;

import com.mojang.serialization.Codec;
import com.renvorio.engineeredcomputation.catalogue.CatalogueCard;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The catalogue cards filed in a {@link CardDeckItem}, in the order they were filed.
 *
 * @param cards the filed cards
 */
public record CardDeck(List<CatalogueCard> cards) {
    /**
     * Shared default for stacks that carry no deck component.
     */
    public static final CardDeck EMPTY = new CardDeck(List.of());

    /**
     * No length limit here; how many cards fit is up to the deck item's capacity.
     */
    public static final Codec<CardDeck> CODEC =
            CatalogueCard.CODEC.listOf().xmap(CardDeck::new, CardDeck::cards);

    public static final StreamCodec<RegistryFriendlyByteBuf, CardDeck> STREAM_CODEC =
            CatalogueCard.STREAM_CODEC.apply(ByteBufCodecs.list())
                    .map(CardDeck::new, CardDeck::cards);

    public CardDeck {
        // Every deck holds its own unmodifiable list, so later changes to the list passed in never
        // reach it.
        cards = List.copyOf(cards);
    }

    /**
     * How many cards are filed.
     *
     * @return the number of cards
     */
    public int size() {
        return cards.size();
    }

    public boolean isEmpty() {
        return cards.isEmpty();
    }

    /**
     * This deck with one more card filed at the end of it.
     *
     * @param card the card to file
     * @return the deck, a card longer
     */
    public CardDeck with(CatalogueCard card) {
        List<CatalogueCard> cards = new ArrayList<>(this.cards);
        cards.add(card);
        return new CardDeck(cards);
    }

    /**
     * This deck without its last card.
     *
     * @return the deck, a card shorter
     */
    public CardDeck withoutLast() {
        // The deck must not be empty, since subList(0, -1) throws.
        return new CardDeck(cards.subList(0, cards.size() - 1));
    }

    /**
     * This deck with {@code index} holding {@code card} instead of what it held.
     *
     * @param index where the card sits in the deck
     * @param card  what is punched there now
     * @return the deck, its size unchanged
     */
    public CardDeck with(int index, CatalogueCard card) {
        List<CatalogueCard> cards = new ArrayList<>(this.cards);
        // The index must already hold a card; set throws outside 0 to size - 1.
        cards.set(index, card);
        return new CardDeck(cards);
    }
}
