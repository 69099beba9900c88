/*
 * Builds the list of recipe ids a guide shows for one era and the supporting recipes those depend
 * on. shown appends, in a fixed order, the era-independent tools, the era's own parts, the items
 * special to era 1 or era 5 and the next era's guide. prerequisites then takes any such list and a
 * recipe manager, works out which of the mod's own ingredients nothing in the list crafts, finds a
 * crafting recipe for each and follows those recipes' ingredients in turn. The result is sorted so
 * a part's recipe comes before the recipes that consume it.
 */
package com.renvorio.engineeredcomputation.item;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.registration.ECAdapters;
import com.renvorio.engineeredcomputation.registration.ECCatalogue;
import com.renvorio.engineeredcomputation.registration.ECCrafting;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;
import com.renvorio.engineeredcomputation.storage.ECDataCells;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

/// The recipe ids a guide shows readers how to get, per era.
public final class GuideRecipes {

    public static final ResourceLocation WRENCH = id("assembly_wrench");
    public static final ResourceLocation CABLE = id("network_cable");
    public static final ResourceLocation BRIDGE = id("storage_bridge");
    public static final ResourceLocation ENERGY_ACCEPTER = id("energy_accepter");

    public static final ResourceLocation PROCESSOR_CASING = id("processor_casing");

    private GuideRecipes() {
    }

    public static ResourceLocation component(ComputerEra era) {
        return id(era.componentName());
    }

    public static ResourceLocation casing(ComputerEra era) {
        return id(era.casingName());
    }

    public static Optional<ResourceLocation> terminal(ComputerEra era) {
        return era.hasTerminal() ? Optional.of(id(era.terminalName())) : Optional.empty();
    }

    /// The terminal disks; only era 5 has any.
    public static List<ResourceLocation> terminalDisks(ComputerEra era) {
        // Other eras get an empty list, so shown can add the result without checking the era.
        return era == ComputerEra.FLOPPY
                ? ECDataCells.terminalDisks().stream().map(cell -> cell.getId()).toList()
                : List.of();
    }

    public static List<ResourceLocation> adapters(ComputerEra era) {
        return ECAdapters.of(era).values().stream().map(block -> block.getId()).toList();
    }

    /// The program floppy, shown in era 5 only.
    public static Optional<ResourceLocation> programFloppy(ComputerEra era) {
        return era == ComputerEra.FLOPPY ? Optional.of(ECAdapters.PROGRAM_FLOPPY.getId()) : Optional.empty();
    }

    /// The pattern floppy, shown in era 5 only.
    public static Optional<ResourceLocation> patternFloppy(ComputerEra era) {
        return era == ComputerEra.FLOPPY ? Optional.of(ECCrafting.PATTERN_FLOPPY.getId()) : Optional.empty();
    }

    public static List<ResourceLocation> cells(ComputerEra era) {
        // Era 1 lists its catalogue decks instead of data cells.
        return era == ComputerEra.PUNCHCARD
                ? ECCatalogue.decks().stream().map(deck -> deck.getId()).toList()
                : ECDataCells.cellsOf(era).stream().map(cell -> cell.getId()).toList();
    }

    /// The pneumatic items other than the advanced tube station, shown in era 1 only.
    ///
    /// The advanced tube station is listed by {@link #filterStation(ComputerEra)}.
    public static List<ResourceLocation> tubes(ComputerEra era) {
        return era == ComputerEra.PUNCHCARD
                ? ECPneumatics.items().stream()
                .map(block -> block.getId())
                .filter(id -> !id.equals(ECPneumatics.ADVANCED_TUBE_STATION.getId()))
                .toList()
                : List.of();
    }

    /// The advanced tube station with the filter card and the program deck, shown in era 1 only.
    public static List<ResourceLocation> filterStation(ComputerEra era) {
        return era == ComputerEra.PUNCHCARD
                ? List.of(ECPneumatics.ADVANCED_TUBE_STATION.getId(),
                        ECCatalogue.FILTER_CARD.getId(),
                        ECCatalogue.PROGRAM_DECK.getId())
                : List.of();
    }

    /// The catalogue card, shown in era 1 only.
    public static Optional<ResourceLocation> catalogueCard(ComputerEra era) {
        return era == ComputerEra.PUNCHCARD ? Optional.of(ECCatalogue.CARD.getId()) : Optional.empty();
    }

    /// The next era's guide, if there is one.
    public static Optional<ResourceLocation> nextGuide(ComputerEra era) {
        // Steps one era forward by declaration order: TAPE, at index 2, gives DISK's guide
        // "guide_edition_4"; DISK gives FLOPPY's "palm_pilot"; FLOPPY, at index 4, fails the test
        // 5 < 5 and gives nothing.
        return era.ordinal() + 1 < ComputerEra.values().length
                ? Optional.of(id(ComputerEra.values()[era.ordinal() + 1].guideName()))
                : Optional.empty();
    }

    /// Every recipe the era's guide shows.
    public static List<ResourceLocation> shown(ComputerEra era) {
        var recipes = new ArrayList<ResourceLocation>(List.of(WRENCH));
        // Punch-card guides leave out the cable, bridge and energy accepter, since that era is off
        // the data network.
        if (era.onDataNetwork()) {
            recipes.addAll(List.of(CABLE, BRIDGE, ENERGY_ACCEPTER));
        }
        recipes.addAll(List.of(component(era), casing(era)));
        terminal(era).ifPresent(recipes::add);
        recipes.addAll(terminalDisks(era));
        recipes.addAll(tubes(era));
        catalogueCard(era).ifPresent(recipes::add);
        recipes.addAll(filterStation(era));
        recipes.addAll(adapters(era));
        programFloppy(era).ifPresent(recipes::add);
        patternFloppy(era).ifPresent(recipes::add);
        recipes.addAll(cells(era));
        nextGuide(era).ifPresent(recipes::add);
        return recipes;
    }

    /// The recipes for the mod's parts that the shown recipes use but no shown recipe makes,
    /// followed transitively, ordered so every part comes before anything built out of it.
    public static List<ResourceLocation> prerequisites(Collection<ResourceLocation> shown, RecipeManager recipes,
            RegistryAccess registries) {
        // Collects the items the shown recipes produce; an ingredient already made by a shown
        // recipe needs no extra recipe. Ids with no loaded recipe are skipped.
        Set<Item> made = new HashSet<>();
        for (ResourceLocation id : shown) {
            recipes.m_44043_(id).ifPresent(recipe -> made.add(recipe.m_8043_(registries).m_41720_()));
        }

        Map<Item, ResourceLocation> needed = new LinkedHashMap<>();
        // Breadth-first walk: each recipe taken off the queue has its mod ingredients checked, and
        // each newly found recipe is queued so its own ingredients are followed too.
        Deque<ResourceLocation> queue = new ArrayDeque<>(shown);
        while (!queue.isEmpty()) {
            for (Item part : modParts(queue.poll(), recipes)) {
                // The needed check stops the same part from being looked up twice and keeps the
                // walk from looping; a part with no crafting recipe is left out of needed and
                // simply dropped.
                if (!made.contains(part) && !needed.containsKey(part)) {
                    recipeFor(part, recipes, registries).ifPresent(recipe -> {
                        needed.put(part, recipe);
                        queue.add(recipe);
                    });
                }
            }
        }

        var ordered = new ArrayList<ResourceLocation>();
        Set<ResourceLocation> visited = new HashSet<>();
        // Keeps discovery order as the base and pulls each recipe's needed parts ahead of it.
        for (ResourceLocation recipe : needed.values()) {
            addAfterItsParts(recipe, needed, recipes, visited, ordered);
        }
        return ordered;
    }

    private static void addAfterItsParts(ResourceLocation recipe, Map<Item, ResourceLocation> needed,
            RecipeManager recipes, Set<ResourceLocation> visited, List<ResourceLocation> ordered) {
        // Marking the recipe before recursing means each recipe is emitted once, and recursion
        // ends even if parts lead back to a recipe already being handled.
        if (!visited.add(recipe)) {
            return;
        }
        for (Item part : modParts(recipe, recipes)) {
            if (needed.containsKey(part)) {
                addAfterItsParts(needed.get(part), needed, recipes, visited, ordered);
            }
        }
        // Added only after every needed part's recipe, giving a depth-first post-order.
        ordered.add(recipe);
    }

    /// A crafting recipe for an item: the one named after the item when there is one, otherwise
    /// the first found.
    private static Optional<ResourceLocation> recipeFor(Item item, RecipeManager recipes, RegistryAccess registries) {
        ResourceLocation named = BuiltInRegistries.f_257033_.m_7981_(item);
        Optional<ResourceLocation> any = Optional.empty();
        // Scans every crafting recipe for one producing the item, stopping early at an exact id
        // match; for an item with recipes named after it and a variant, the one named after it is
        // returned whatever the scan order.
        for (CraftingRecipe recipe : recipes.m_44013_(RecipeType.f_44107_)) {
            if (recipe.m_8043_(registries).m_150930_(item)) {
                if (recipe.m_6423_().equals(named)) {
                    return Optional.of(recipe.m_6423_());
                }
                if (any.isEmpty()) {
                    any = Optional.of(recipe.m_6423_());
                }
            }
        }
        return any;
    }

    private static List<Item> modParts(ResourceLocation recipe, RecipeManager recipes) {
        List<Item> parts = new ArrayList<>();
        recipes.m_44043_(recipe).ifPresent(found -> {
            for (Ingredient ingredient : found.m_7527_()) {
                Item part = modPart(ingredient);
                if (part != null) {
                    parts.add(part);
                }
            }
        });
        return parts;
    }

    /// The ingredient's first item, if every item it accepts is from this mod; otherwise null.
    private static Item modPart(Ingredient ingredient) {
        ItemStack[] options = ingredient.m_43908_();
        // An ingredient that accepts no items cannot name a part.
        if (options.length == 0) {
            return null;
        }

        for (ItemStack option : options) {
            // One option from another namespace rules out the whole ingredient, so for example a
            // tag that also accepts a vanilla item is never treated as a mod part.
            if (!BuiltInRegistries.f_257033_.m_7981_(option.m_41720_()).m_135827_().equals("engineered_computation")) {
                return null;
            }
        }
        return options[0].m_41720_();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("engineered_computation", path);
    }
}
