/*
 * Attaches the tabulator storyboards to items. register turns the resource-location helper into
 * one keyed by Item, then hands it to registerTabulatorItemScenes. That method groups items and
 * attaches all three scenes or a subset to each group, each tagged ERA1. Several groups share one
 * storyboard id, so a scene such as usage opens from the cards, the tube-system blocks and the
 * pressurizer alike.
 */
package com.renvorio.engineeredcomputation.compat.ponder;

import com.renvorio.engineeredcomputation.compat.ponder.scenes.TabulatorScenes;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.pneumatic.autotube.AutotubeBlock;
import com.renvorio.engineeredcomputation.pneumatic.autotube.ObservingAutotubeBlock;
import com.renvorio.engineeredcomputation.pneumatic.pressurizer.PressurizerBlock;
import com.renvorio.engineeredcomputation.pneumatic.station.ReceivingStationBlock;
import com.renvorio.engineeredcomputation.pneumatic.tube.PneumaticTubeBlock;
import com.renvorio.engineeredcomputation.registration.ECCatalogue;
import com.renvorio.engineeredcomputation.registration.ECContent;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;
import com.renvorio.engineeredcomputation.registration.ECTerminals;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

/// Attaches the scenes to the content they teach.
public final class ECPonderScenes {

    /**
     * Storyboard paths passed to addStoryBoard; each one is reused across several item groups, and
     * the same id always pairs with the same TabulatorScenes method.
     */
    public static final String TABULATOR_SETUP = "era1/tabulator_setup";
    public static final String TABULATOR_USAGE = "era1/tabulator_usage";
    public static final String TABULATOR_AUTOSMELTING = "era1/tabulator_autosmelting";

    private ECPonderScenes() {}

    /**
     * Called from ECPonderPlugin.registerScenes.
     */
    static void register(PonderSceneRegistrationHelper<ResourceLocation> scenes) {
        // Maps each Item to its registry id, so scenes can be attached to items directly instead
        // of to resource locations.
        PonderSceneRegistrationHelper<Item> items = scenes.withKeyFunction(BuiltInRegistries.ITEM::getKey);
        registerTabulatorItemScenes(items);
    }

    /// Registers the tabulator scenes on the items they involve.
    private static void registerTabulatorItemScenes(PonderSceneRegistrationHelper<Item> items) {
        /// The casing, terminal, card and decks show all three tabulator scenes.
        List<Item> cards = new ArrayList<>();
        // The get calls resolve registered items, so this only works once item registration has
        // finished.
        cards.add(ECContent.casingItem(ComputerEra.PUNCHCARD).get());
        cards.add(ECTerminals.items().get(ComputerEra.PUNCHCARD).get());
        cards.add(ECCatalogue.CARD.get());
        // Every deck from the catalogue is included, so new decks pick up the scenes without
        // changes here.
        ECCatalogue.decks().forEach(deck -> cards.add(deck.get()));

        // Every item in the list gets all three storyboards, in this order.
        items.forComponents(cards)
                .addStoryBoard(TABULATOR_SETUP, TabulatorScenes::setup, ECPonderTags.ERA1)
                .addStoryBoard(TABULATOR_USAGE, TabulatorScenes::usage, ECPonderTags.ERA1)
                .addStoryBoard(TABULATOR_AUTOSMELTING, TabulatorScenes::autosmelting, ECPonderTags.ERA1);

        /// Tubes, receiving stations and pressurizers show the usage scene.
        items.forComponents(
                        ECPneumatics.TUBE.get().asItem(),
                        ECPneumatics.RECEIVING_STATION.get().asItem(),
                        ECPneumatics.PRESSURIZER.get().asItem())
                .addStoryBoard(TABULATOR_USAGE, TabulatorScenes::usage, ECPonderTags.ERA1);

        /// Autotubes show the auto-smelting scene.
        items.forComponents(
                        ECPneumatics.AUTOTUBE.get().asItem(),
                        ECPneumatics.OBSERVING_AUTOTUBE.get().asItem())
                .addStoryBoard(TABULATOR_AUTOSMELTING, TabulatorScenes::autosmelting, ECPonderTags.ERA1);
    }
}
