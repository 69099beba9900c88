package com.renvorio.engineeredcomputation.catalogue;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The ordered card sequence a {@link CardDeckItem} carries.
 * <p>
 * Immutable, so a deck changes only by building a new one and writing it back to its item.
 */
public record CardDeck(List<CatalogueCard> cards) {

    /**
     * Shared empty deck, also returned by CardDeckItem.deck when a stack holds no readable deck.
     */
    public static final CardDeck EMPTY = new CardDeck(List.of());

    public static final Codec<CardDeck> CODEC =
      CatalogueCard.CODEC.listOf().xmap(CardDeck::new, CardDeck::cards);

    public CardDeck {
        // The copy keeps the record immutable even if the caller keeps and later mutates the list
        // it passed in.
        cards = List.copyOf(cards);
    }

    /** Synced network buffer: the cards in feed order. */
    public static CardDeck read(FriendlyByteBuf buf) {
        // Reads in the same order that write emits, so the two must change together.
        return new CardDeck(buf.m_236845_(CatalogueCard::read));
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_236828_(cards, (b, c) -> c.write(b));
    }

    public int size() {
        return cards.size();
    }

    public boolean isEmpty() {
        return cards.isEmpty();
    }

    /** A new deck with {@code card} added after the existing cards. */
    public CardDeck with(CatalogueCard card) {
        List<CatalogueCard> more = new ArrayList<>(cards);
        more.add(card);
        return new CardDeck(more);
    }

    /** A new deck with the final card removed. */
    public CardDeck withoutLast() {
        // Precondition: the deck is not empty, since subList(0, -1) throws.
        return new CardDeck(cards.subList(0, cards.size() - 1));
    }

    /** A new deck with the card at {@code index} replaced. */
    public CardDeck with(int index, CatalogueCard card) {
        List<CatalogueCard> changed = new ArrayList<>(cards);
        changed.set(index, card);
        return new CardDeck(changed);
    }
}
