package com.renvorio.engineeredcomputation.guide;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.registration.ECAdapters;
import com.renvorio.engineeredcomputation.registration.ECCatalogue;
import com.renvorio.engineeredcomputation.registration.ECCrafting;
import com.renvorio.engineeredcomputation.registration.ECDataCells;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;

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

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Which recipes the guide shows for each era.
 * <p>
 * Each function answers for one part of the guide, and
 * {@link #shown(ComputerEra)} gathers them all into the full list.
 */
public final class GuideRecipes {
  // ══════════════════════════════════ HORIZONTAL RECIPES

  public static final ResourceLocation WRENCH = id("assembly_wrench");

  /**
   * These ids all live in the mod's namespace, and each path names a recipe.
   */
  public static final ResourceLocation CABLE = id("network_cable");

  public static final ResourceLocation BRIDGE = id("storage_bridge");

  public static final ResourceLocation ENERGY_ACCEPTER = id("energy_accepter");

  public static final ResourceLocation PROCESSOR_CASING = id("processor_casing");

  public static final ResourceLocation STORAGE_ANALYZER = id("storage_analyzer");

  private GuideRecipes() { }

  public static ResourceLocation component(ComputerEra era) {
    return id(era.componentName());
  }

  public static ResourceLocation casing(ComputerEra era) {
    return id(era.casingName());
  }

  /** The era's terminal, empty when the era has none. */
  public static Optional<ResourceLocation> terminal(ComputerEra era) {
    return era.hasTerminal() ? Optional.of(id(era.terminalName())) : Optional.empty();
  }

  /** The terminal disks, only in the floppy era. */
  public static List<ResourceLocation> terminalDisks(ComputerEra era) {
    return era == ComputerEra.FLOPPY
      ? ECDataCells.terminalDisks().stream().map(disk -> disk.getId()).toList()
      : List.of();
  }

  /** The adapters of this era. */
  public static List<ResourceLocation> adapters(ComputerEra era) {
    return ECAdapters.of(era).values().stream()
      .map(block -> block.getId()).toList();
  }

  /** The program floppy, only in the floppy era. */
  public static Optional<ResourceLocation> programFloppy(ComputerEra era) {
    return era == ComputerEra.FLOPPY
      ? Optional.of(ECAdapters.PROGRAM_FLOPPY.getId())
      : Optional.empty();
  }

  /** The pattern floppy, only in the floppy era. */
  public static Optional<ResourceLocation> patternFloppy(ComputerEra era) {
    return era == ComputerEra.FLOPPY
      ? Optional.of(ECCrafting.PATTERN_FLOPPY.getId())
      : Optional.empty();
  }

  /** The era's memory: decks in the punchcard era, data cells otherwise. */
  public static List<ResourceLocation> cells(ComputerEra era) {
    if (era == ComputerEra.PUNCHCARD) {
      return ECCatalogue.decks().stream()
        .map(deck -> deck.getId()).toList();
    }
    return ECDataCells.cellsOf(era).stream()
      .map(cell -> cell.getId()).toList();
  }

  /**
   * The punchcard era's pneumatic items, leaving out the advanced tube station,
   * the autotubes and the pressurizer, which are shown on their own.
   */
  public static List<ResourceLocation> tubes(ComputerEra era) {
    // The items that have sections of their own are left out here, so no recipe is shown twice.
    // autotubes is recomputed for each item.
    return era == ComputerEra.PUNCHCARD
      ? ECPneumatics.items().stream()
      .map(item -> item.getId())
      .filter(id -> !id.equals(ECPneumatics.ADVANCED_TUBE_STATION.getId()))
      .filter(id -> !autotubes(era).contains(id))
      .filter(id -> !id.equals(ECPneumatics.PRESSURIZER.getId())).toList()
      : List.of();
  }

  /** The pressurizer, only in the punchcard era. */
  public static Optional<ResourceLocation> pressurizer(ComputerEra era) {
    return era == ComputerEra.PUNCHCARD
      ? Optional.of(ECPneumatics.PRESSURIZER.getId()) : Optional.empty();
  }

  /** The autotube and the observing autotube, only in the punchcard era. */
  public static List<ResourceLocation> autotubes(ComputerEra era) {
    return era == ComputerEra.PUNCHCARD
      ? List.of(
      ECPneumatics.AUTOTUBE.getId(),
      ECPneumatics.OBSERVING_AUTOTUBE.getId()) : List.of();
  }

  // Punchcard era

  /** The advanced tube station, the filter card and the program deck, in that order. */
  public static List<ResourceLocation> filterStation(ComputerEra era) {
    // The order is fixed, because GuideOutline.advancedStation reads the list by index.
    return era == ComputerEra.PUNCHCARD
      ? List.of(
      ECPneumatics.ADVANCED_TUBE_STATION.getId(),
      ECCatalogue.FILTER_CARD.getId(),
      ECCatalogue.PROGRAM_DECK.getId()) : List.of();
  }

  /** The catalogue card, only in the punchcard era. */
  public static Optional<ResourceLocation> catalogueCard(ComputerEra era) {
    return era == ComputerEra.PUNCHCARD
      ? Optional.of(ECCatalogue.CARD.getId()) : Optional.empty();
  }

  /** The next era's guide, empty for the last era. */
  public static Optional<ResourceLocation> nextGuide(ComputerEra era) {
    // For the last era, ordinal plus one equals values().length, so the result is empty.
    return era.ordinal() + 1 < ComputerEra.values().length
      ? Optional.of(id(ComputerEra.values()[era.ordinal() + 1].guideName()))
      : Optional.empty();
  }

  // The guide's contents

  /** Every recipe the guide shows for the era. */
  public static List<ResourceLocation> shown(ComputerEra era) {
    // The list is not deduplicated. A repeat is harmless to prerequisites, which only queues it
    // twice.
    List<ResourceLocation> recipes = new ArrayList<>(List.of(WRENCH));
    if (era.onDataNetwork()) {
      recipes.addAll(List.of(CABLE, BRIDGE, ENERGY_ACCEPTER));
    }
    recipes.addAll(List.of(component(era), casing(era)));
    terminal(era).ifPresent(recipes::add);
    recipes.addAll(terminalDisks(era));
    recipes.addAll(tubes(era));
    pressurizer(era).ifPresent(recipes::add);
    recipes.addAll(autotubes(era));
    catalogueCard(era).ifPresent(recipes::add);
    recipes.addAll(filterStation(era));
    recipes.addAll(adapters(era));
    programFloppy(era).ifPresent(recipes::add);
    patternFloppy(era).ifPresent(recipes::add);
    recipes.addAll(cells(era));
    nextGuide(era).ifPresent(recipes::add);
    return recipes;
  }

  // Everything else you need

  /**
   * The recipes for our own parts that the shown recipes call for but do not
   * make, and for whatever those call for in turn, each listed after its parts.
   */
  public static List<ResourceLocation> prerequisites(Collection<ResourceLocation> shown, RecipeManager recipes,
                                                     HolderLookup.Provider registries) {
    // These are the items the shown recipes produce. A shown id with no loaded recipe adds
    // nothing.
    Set<Item> made = new HashSet<>();
    for (ResourceLocation id : shown) {
      recipes.byKey(id).ifPresent(holder -> made.add(holder.value().getResultItem(registries).getItem()));
    }

    // Keeps one recipe per part, in the order found, so the output order is stable from run to
    // run.
    Map<Item, ResourceLocation> needed = new LinkedHashMap<>();
    // The search is breadth-first. Each newly needed recipe is queued so its own parts are checked
    // too. Since a part is entered only once, the loop always ends.
    Deque<ResourceLocation> queue = new ArrayDeque<>(shown);
    while (!queue.isEmpty()) {
      for (Item part : modParts(queue.poll(), recipes)) {
        if (made.contains(part) || needed.containsKey(part)) {
          continue;
        }
        // A part with no crafting recipe is dropped silently, and so is anything it would have
        // called for.
        recipeFor(part, recipes, registries).ifPresent(id -> {
          needed.put(part, id);
          queue.add(id);
        });
      }
    }
    List<ResourceLocation> ordered = new ArrayList<>();
    Set<ResourceLocation> visited = new HashSet<>();
    for (ResourceLocation id : needed.values()) {
      addAfterItsParts(id, needed, recipes, visited, ordered);
    }
    return ordered;
  }

  private static void addAfterItsParts(ResourceLocation id, Map<Item, ResourceLocation> needed,
                                       RecipeManager recipes, Set<ResourceLocation> visited,
                                       List<ResourceLocation> ordered) {
    // Guards against repeats and cycles. If A needs B and B needs A, B is added first, then A.
    if (!visited.add(id)) {
      return;
    }
    // Depth-first, so the recipes for a recipe's parts come before it.
    for (Item part : modParts(id, recipes)) {
      if (needed.containsKey(part)) {
        addAfterItsParts(needed.get(part), needed, recipes, visited, ordered);
      }
    }
    ordered.add(id);
  }

  /**
   * The parts a recipe calls for, counting only ingredients made up entirely of
   * our own items.
   */
  private static List<Item> modParts(ResourceLocation id, RecipeManager recipes) {
    // A recipe id that is not loaded yields no parts.
    List<Item> parts = new ArrayList<>();
    recipes.byKey(id).ifPresent(holder -> {
      for (Ingredient ingredient : holder.value().getIngredients()) {
        Item part = modPart(ingredient);
        if (part != null) {
          parts.add(part);
        }
      }
    });
    return parts;
  }

  // One of our own items, rather than some other mod's

  private static Item modPart(Ingredient ingredient) {
    ItemStack[] options = ingredient.getItems();
    // An empty ingredient counts as no part.
    if (options.length == 0) {
      return null;
    }
    // Every option has to come from the mod's namespace. A mixed ingredient, such as a tag with
    // items from other mods, is ignored.
    for (ItemStack option : options) {
      if (!BuiltInRegistries.ITEM.getKey(option.getItem()).getNamespace().equals("engineered_computation")) {
        return null;
      }
    }
    // When there are several options, the first one stands for the ingredient.
    return options[0].getItem();
  }

  // Prefers the crafting recipe named after the item, else the first one that makes it.
  private static Optional<ResourceLocation> recipeFor(Item item, RecipeManager recipes,
                                                      HolderLookup.Provider registries) {
    ResourceLocation named = BuiltInRegistries.ITEM.getKey(item);
    Optional<ResourceLocation> any = Optional.empty();
    // Only crafting recipes are searched. Parts made only by other recipe types get no entry.
    for (RecipeHolder<?> holder : recipes.getAllRecipesFor(RecipeType.CRAFTING)) {
      Recipe<?> recipe = holder.value();
      if (!recipe.getResultItem(registries).is(item)) {
        continue;
      }
      // A match here means the recipe id equals the item's registry key, for example the
      // "network_cable" item and the "network_cable" recipe.
      if (holder.id().equals(named)) {
        return Optional.of(holder.id());
      }
      if (any.isEmpty()) {
        any = Optional.of(holder.id());
      }
    }
    return any;
  }

  private static ResourceLocation id(String path) {
    return ResourceLocation.fromNamespaceAndPath("engineered_computation", path);
  }
}
