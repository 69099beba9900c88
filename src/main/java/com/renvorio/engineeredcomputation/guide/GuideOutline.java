/*
 * Builds the ordered list of guide steps for one computer era: headings, text pages with values
 * for their markers, recipe ids, multiblock structures and a closing code list. The static entry
 * point creates a private instance and calls basics, eraChapter, advancedStation and, when it can,
 * otherParts, in that order. Each of these appends to the shared steps list, so call order is
 * playback order. GuideRecipes decides which sections an era gets. Each marker value is a deferred
 * Supplier paired with a Patchouli function string made of a prefix, a colon and a name.
 */
package com.renvorio.engineeredcomputation.guide;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.era.EraDriveGeometry;
import com.renvorio.engineeredcomputation.era.EraMachine;
import com.renvorio.engineeredcomputation.registration.ECContent;
import com.renvorio.engineeredcomputation.registration.ECMultiblocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * The guide's content for one era, as an ordered list of steps that a viewer
 * plays back.
 * <p>
 * The words come from translation keys under {@link #KEY}. Figures that fill
 * markers in those words arrive as {@link Value}s, which can be read directly
 * or handed to Patchouli as a function string.
 */
public final class GuideOutline {
  /** The prefix every guide translation key shares, as a full key. */
  public static final String KEY = "guide.engineered_computation.";
  // Prefixes of the Patchouli function strings carried by each Value.
  public static final String ERA_FUNCTION = "ec_era";
  public static final String MEMORY_FUNCTION = "ec_memory";
  public static final String PART_FUNCTION = "ec_part";
  public static final String GUIDE_FUNCTION = "ec_guide";
  public static final String CONFIG_FUNCTION = "ec_config";
  public static final String CODE_FUNCTION = "ec_code";

  /**
   * Sealed, so a switch over the five permitted step kinds needs no default branch.
   */
  public sealed interface Step permits Heading, Text, Recipe, Structure, Codes { }

  /**
   * A chapter or section heading. It either names a page of its own, or carries
   * a ready-made label instead.
   */
  public record Heading(String id, @Nullable String page, @Nullable Component label,
                        boolean section) implements Step { }

  /** A page of words, with the values for its markers. */
  public record Text(String page, Map<String, Value> values) implements Step { }

  /** A recipe shown by its id. */
  public record Recipe(ResourceLocation id) implements Step { }

  /** A multiblock to build: its name, casing, layout, and the lines shown beside it. */
  public record Structure(String id, Component name, Block casing, EraDriveGeometry geometry,
                          @Nullable Component slots, Component hint) implements Step { }

  /** The list of interface codes. */
  public record Codes() implements Step { }

  /** A value read now through {@code now}, or by Patchouli through its function string. */
  public record Value(Supplier<Component> now, String patchouli) { }

  private final ComputerEra era;
  /**
   * Filled in call order by the builder methods below and copied out once at the end of of.
   */
  private final List<Step> steps = new ArrayList<>();

  private GuideOutline(ComputerEra era) {
    this.era = era;
  }

  /**
   * Builds the outline for {@code era}. When {@code recipes} and
   * {@code registries} are given, it also lists the recipes for the parts the
   * shown recipes call for but do not make.
   */
  public static List<Step> of(ComputerEra era, @Nullable RecipeManager recipes,
                              @Nullable HolderLookup.Provider registries) {
    GuideOutline outline = new GuideOutline(era);
    outline.basics();
    outline.eraChapter();
    outline.advancedStation();
    // Both are needed to resolve ingredients and results. If either is null, the other-parts
    // chapter is left out.
    if (recipes != null && registries != null) {
      outline.otherParts(recipes, registries);
    }
    // The same test as GuideRecipes.nextGuide, so the recipe added below is present exactly when
    // this branch runs. For example, if the enum has three constants, ordinal 1 gives 2 < 3 and
    // the next era is values()[2], while ordinal 2 falls to the palm chapter.
    if (era.ordinal() + 1 < ComputerEra.values().length) {
      ComputerEra next = ComputerEra.values()[era.ordinal() + 1];
      outline.chapter("next");
      // The next era's guide item is looked up only when the value is read, not while the outline
      // is built.
      outline.text("next", Map.of(
        "next_guide", new Value(() -> ECContent.guide(next).get().getDescription(),
          GUIDE_FUNCTION + ":" + next.getSerializedName()),
        "next_era", eraName(next)
      ));
      GuideRecipes.nextGuide(era).ifPresent(outline::recipe);
    } else {
      outline.chapter("palm");
      outline.text("palm");
    }
    // The codes chapter always closes the outline, whichever branch ran above.
    outline.chapter("codes");
    outline.steps.add(new Codes());
    // Returns an unmodifiable snapshot, so callers cannot change the steps.
    return List.copyOf(outline.steps);
  }

  private void basics() {
    chapter("intro");
    text("intro", Map.of("era", eraName(era)));
    chapter("wrench");
    text("wrench");
    recipe(GuideRecipes.WRENCH);
    chapter("components");
    text("components");
    // Eras off the data network stop after the components chapter and skip the network, cable,
    // bridge, energy accepter and cell pages.
    if (!era.onDataNetwork()) {
      return;
    }
    chapter("network");
    text("network");
    // No heading of its own, so the terminal page stays inside the network chapter.
    text("terminal");
    chapter("cables");
    text("cables");
    recipe(GuideRecipes.CABLE);
    chapter("bridge");
    text("bridge");
    recipe(GuideRecipes.BRIDGE);
    chapter("energy_accepter");
    text("energy_accepter");
    recipe(GuideRecipes.ENERGY_ACCEPTER);
    chapter("cells");
    text("cells");
    section("placement");
    text("placement");
  }

  private void eraChapter() {
    chapter(GuideTexts.era(era));
    text(GuideTexts.era(era), Map.of(
      "memory", new Value(era::memoryDisplayName, MEMORY_FUNCTION + ":" + era.getSerializedName()),
      "part", new Value(() -> ECContent.component(era).get().getDescription(),
        PART_FUNCTION + ":" + era.getSerializedName())
    ));
    recipe(GuideRecipes.component(era));
    recipe(GuideRecipes.casing(era));
    // Each drive gets a section labelled with its multiblock part block's name. Page is null
    // because the label is ready-made. A Structure built in the current era's casing follows the
    // heading.
    for (EraDrive drive : era.drives()) {
      Component name = ECMultiblocks.ERA_DRIVES.get(drive).partBlock().getName();
      steps.add(new Heading(drive.getSerializedName(), null, name, true));
      // Data-network eras count slots and others count decks. Either key is formatted with
      // drive.slots() as its argument.
      String slots = drive.era().onDataNetwork() ? "structure.slots" : "structure.decks";
      steps.add(new Structure(drive.getSerializedName(), name, ECContent.casing(era).get(),
        drive.geometry(), Component.translatable(KEY + slots, drive.slots()),
        Component.translatable(KEY + "structure.hint")));
      // Optional pages follow the structure, one per kind of zone the geometry has, then any page
      // GuideTexts keeps for this drive.
      if (!drive.geometry().terminalZones().isEmpty()) {
        text("builtin_terminal");
      }
      if (!drive.geometry().storageZones().isEmpty()) {
        text("storage_bay");
      }
      GuideTexts.drive(drive).ifPresent(this::text);
    }

    // GuideRecipes returns a non-empty list here only for the punchcard era, so other eras get no
    // tubes section.
    if (!GuideRecipes.tubes(era).isEmpty()) {
      section("tubes");
      text("tubes");
      GuideRecipes.tubes(era).forEach(this::recipe);
    }
    GuideRecipes.pressurizer(era).ifPresent(pressurizer -> {
      section("pressurizer");
      // Each figure is read from ECConfig when the page is shown, so it follows the current
      // config, not the value at build time.
      text("pressurizer", Map.of(
        "carrier_size_unpressured", config("carrier_size_unpressured", () -> ECConfig.carrierItems(false)),
        "carrier_ticks", config("carrier_ticks", () -> ECConfig.carrierTicks(false)),
        "carrier_size_pressured", config("carrier_size_pressured", () -> ECConfig.carrierItems(true)),
        "carrier_pressured_ticks", config("carrier_pressured_ticks", () -> ECConfig.carrierTicks(true)),
        "carriers_per_fuel", config("carriers_per_fuel", ECConfig::carriersPerFuel)
      ));
      recipe(pressurizer);
    });
    if (!GuideRecipes.autotubes(era).isEmpty()) {
      section("autotube");
      text("autotube");
      GuideRecipes.autotubes(era).forEach(this::recipe);
    }
    GuideRecipes.catalogueCard(era).ifPresent(card -> {
      section("catalogue_cards");
      text("catalogue_cards");
      recipe(card);
    });
    if (era.hasTerminal()) {
      section(GuideTexts.eraTerminal(era));
      text(GuideTexts.eraTerminal(era));
    }
    // Stays outside the hasTerminal check because GuideRecipes.terminal is empty exactly when the
    // era has no terminal. The recipe therefore lands under the terminal section.
    GuideRecipes.terminal(era).ifPresent(this::recipe);
    if (!GuideRecipes.terminalDisks(era).isEmpty()) {
      // No section heading, so the disks stay under the terminal section.
      text("terminal_disks");
      GuideRecipes.terminalDisks(era).forEach(this::recipe);
    }
    if (!GuideRecipes.adapters(era).isEmpty()) {
      section("adapters");
      text("adapters");
      GuideRecipes.adapters(era).forEach(this::recipe);
    }
    GuideRecipes.programFloppy(era).ifPresent(floppy -> {
      section("program_floppy");
      text("program_floppy");
      recipe(floppy);
    });
    // Present only in the floppy era, where it adds five sections: crafting computer, data
    // processor, pattern floppy, ordering and storage analyzer.
    GuideRecipes.patternFloppy(era).ifPresent(floppy -> {
      section("crafting_computer");
      text("crafting_computer");
      EraMachine computer = EraMachine.CRAFTING_COMPUTER;
      // Casing comes from the machine's own era, not the era being built. A null slots line means
      // no capacity text is shown.
      steps.add(new Structure(computer.blockName(),
        ECMultiblocks.CRAFTING_COMPUTER.partBlock().getName(), ECContent.casing(computer.era()).get(),
        computer.geometry(), null, Component.translatable(KEY + "structure.hint")));

      section("data_processor");
      text("data_processor");
      steps.add(new Structure(EraMachine.DATA_PROCESSOR.blockName(),
        ECMultiblocks.DATA_PROCESSOR.partBlock().getName(), ECContent.PROCESSOR_CASING.get(),
        EraMachine.DATA_PROCESSOR.geometry(), null, Component.translatable(KEY + "structure.hint")));
      recipe(GuideRecipes.PROCESSOR_CASING);

      section("pattern_floppy");
      text("pattern_floppy");
      recipe(floppy);

      section("ordering");
      text("ordering");

      section("storage_analyzer");
      text("storage_analyzer");
      recipe(GuideRecipes.STORAGE_ANALYZER);
    });
    // A label-only memory section. Data-network eras name their memory and others say decks. The
    // cell or deck recipes follow it.
    steps.add(new Heading("memory", null, era.onDataNetwork()
      ? Component.translatable(KEY + "section.memory", era.memoryDisplayName())
      : Component.translatable(KEY + "section.decks"),
      true));
    GuideRecipes.cells(era).forEach(this::recipe);
  }

  private void advancedStation() {
    // Either empty or exactly three ids in a fixed order. The index reads below rely on that
    // order: station, filter card, program deck.
    List<ResourceLocation> recipes = GuideRecipes.filterStation(era);
    if (recipes.isEmpty()) {
      return;
    }
    chapter("advanced_station");
    text("advanced_station");
    recipe(recipes.get(0));
    section("filter_cards");
    text("filter_cards");
    recipe(recipes.get(1));
    section("program_deck");
    text("program_deck");
    recipe(recipes.get(2));
  }

  private void otherParts(RecipeManager recipes, HolderLookup.Provider registries) {
    // Starts from every recipe the era shows. The result puts each part's recipe before the
    // recipes that use it.
    List<ResourceLocation> others =
      GuideRecipes.prerequisites(GuideRecipes.shown(era), recipes, registries);
    if (others.isEmpty()) {
      return;
    }
    chapter("other_parts");
    text("other_parts");
    others.forEach(this::recipe);
  }

  private static Value eraName(ComputerEra era) {
    // For example, ec_era followed by a colon and the era's serialized name. The display name is
    // read only when needed.
    return new Value(era::displayName, ERA_FUNCTION + ":" + era.getSerializedName());
  }

  private static Value config(String name, Supplier<Integer> value) {
    // Formats the current integer as literal text. The Patchouli string names the setting, for
    // example ec_config:carrier_ticks.
    return new Value(() -> Component.literal(Integer.toString(value.get())),
      CONFIG_FUNCTION + ":" + name);
  }

  private void chapter(String page) {
    // The key serves as both id and page. Chapters differ from sections only in the false section
    // flag.
    steps.add(new Heading(page, page, null, false));
  }

  private void section(String page) {
    steps.add(new Heading(page, page, null, true));
  }

  private void text(String page) {
    // Pages without markers get an empty, immutable value map.
    text(page, Map.of());
  }

  private void text(String page, Map<String, Value> values) {
    steps.add(new Text(page, values));
  }

  private void recipe(ResourceLocation id) {
    steps.add(new Recipe(id));
  }
}
