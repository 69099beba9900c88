package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.catalogue.CardDeckItem;
import com.renvorio.engineeredcomputation.catalogue.CatalogueCardItem;
import com.renvorio.engineeredcomputation.catalogue.FilterCardItem;
import com.renvorio.engineeredcomputation.catalogue.ProgramDeckItem;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

/**
 * The catalogue items: the {@link CatalogueCardItem}, the {@link FilterCardItem}, the
 * {@link ProgramDeckItem} and the tiered {@link CardDeckItem}s.
 */
public final class ECCatalogue {
    private ECCatalogue() {}

    // Each deck tier doubles the capacity of the one below.
    private static final int SMALLEST_DECK = 8;
    /**
     * Tiers 0 to 3 give capacities 8, 16, 32 and 64, registered as card_deck_8 to card_deck_64.
     * Changing either constant renames the items.
     */
    public static final int DECK_TIERS = 4;

    public static final RegistryObject<CatalogueCardItem> CARD =
            ECRegistrationHolder.ITEMS.register("catalogue_card",
                    () -> new CatalogueCardItem(new Item.Properties()));

    public static final RegistryObject<FilterCardItem> FILTER_CARD =
            ECRegistrationHolder.ITEMS.register("filter_card",
                    () -> new FilterCardItem(new Item.Properties()));

    public static final RegistryObject<ProgramDeckItem> PROGRAM_DECK =
            ECRegistrationHolder.ITEMS.register("program_deck",
                    () -> new ProgramDeckItem(new Item.Properties().m_41487_(1)));

    /**
     * The list index equals the tier, so tierOf() and decks() agree on numbering.
     */
    private static final List<RegistryObject<CardDeckItem>> DECKS =
            IntStream.range(0, DECK_TIERS)
                    .mapToObj(i -> SMALLEST_DECK << i)
                    .map(capacity -> ECRegistrationHolder.ITEMS.register("card_deck_" + capacity,
                            () -> new CardDeckItem(new Item.Properties().m_41487_(1), capacity)))
                    .toList();

    public static List<RegistryObject<CardDeckItem>> decks() {
        return DECKS;
    }

    /** The tier of a deck item in {@link #decks()}, or -1 when the item isn't a deck. */
    public static int tierOf(Item item) {
        // Compares by identity against each registered deck and calls get(), so item registration
        // must be done first. Any non-deck item gives -1.
        for (int t = 0; t < DECKS.size(); t++) if (item == DECKS.get(t).get()) return t;
        return -1;
    }

    public static void init() {}
}
