/*
 * Holds the program entries filed in a program deck as an immutable record, with a save codec and
 * a network codec that both limit the list to ProgramDeckItem.CAPACITY entries.
 */
package com.renvorio.engineeredcomputation.catalogue.deck;

import com.mojang.serialization.Codec;
import com.renvorio.engineeredcomputation.program.ProgramEntry;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The filter entries filed in a {@link ProgramDeckItem}, at most eight.
 *
 * @param cards the filed filters, in order
 */
public record FilterDeck(List<ProgramEntry> cards) {
    public static final FilterDeck EMPTY = new FilterDeck(List.of());

    /**
     * A saved list longer than CAPACITY fails to decode.
     */
    public static final Codec<FilterDeck> CODEC =
            ProgramEntry.CODEC.listOf(0, ProgramDeckItem.CAPACITY).xmap(FilterDeck::new, FilterDeck::cards);

    public static final StreamCodec<RegistryFriendlyByteBuf, FilterDeck> STREAM_CODEC =
            ProgramEntry.STREAM_CODEC.apply(ByteBufCodecs.list(ProgramDeckItem.CAPACITY))
                    .map(FilterDeck::new, FilterDeck::cards);

    public FilterDeck {
        // List.copyOf detaches the record from the caller's list and rejects null entries.
        cards = List.copyOf(cards);
    }

    public boolean isEmpty() {
        return cards.isEmpty();
    }
}
