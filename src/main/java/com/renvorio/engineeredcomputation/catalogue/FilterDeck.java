package com.renvorio.engineeredcomputation.catalogue;

import com.mojang.serialization.Codec;
import com.renvorio.engineeredcomputation.adapter.ProgramEntry;

import java.util.List;

/**
 * An ordered list of filter entries, as stored on a {@link ProgramDeckItem}.
 *
 * <p>At most eight entries are kept; the constructor, and so {@link #CODEC}, drops the rest.
 */
public record FilterDeck(List<ProgramEntry> cards) {

    public static final FilterDeck EMPTY = new FilterDeck(List.of());

    public static final Codec<FilterDeck> CODEC = ProgramEntry.CODEC.listOf()
            .xmap(FilterDeck::new, FilterDeck::cards);

    public FilterDeck {
        // Encoding or decoding more than eight entries silently keeps only the first eight. The
        // copy is unmodifiable.
        cards = List.copyOf(cards.subList(0, Math.min(ProgramDeckItem.CAPACITY, cards.size())));
    }

    public boolean isEmpty() {
        return cards.isEmpty();
    }
}
