/*
 * Builds the Guide for one era by running its chapter methods in a fixed order, each appending to
 * the shared pages list. chapter and section record a contents entry pointing at pages.size(), the
 * index the next page will take, so a label must be recorded before the pages it introduces.
 * recipe notes, for each result item, the first page showing it. Once all chapters are laid out,
 * buildGuide counts the contents pages the entries need and puts them in front. It then shifts
 * every stored page index by that count before freezing the lists and map into the Guide.
 */
package com.renvorio.engineeredcomputation.client.guide;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.era.EraMachine;
import com.renvorio.engineeredcomputation.item.GuideRecipes;
import com.renvorio.engineeredcomputation.item.GuideTexts;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.registration.ECContent;
import com.renvorio.engineeredcomputation.registration.ECMultiblocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Lays out the pages of an era's guide, with its contents in front.
 */
final class GuideBook {
    /**
     * Prefix shared by every translation key this builder looks up directly.
     */
    private static final String KEY = "guide.engineered_computation.";

    private final Font font;
    private final ComputerEra era;
    private final List<GuidePage> pages = new ArrayList<>();
    private final List<ContentsPage.Entry> chapters = new ArrayList<>();
    /**
     * Indices here count from the first non-contents page; buildGuide shifts them afterwards.
     */
    private final Map<Item, Integer> recipePages = new HashMap<>();

    private GuideBook(Font font, ComputerEra era) {
        this.font = font;
        this.era = era;
    }

    static Guide build(Font font, ComputerEra era) {
        return new GuideBook(font, era).buildGuide();
    }

    private Guide buildGuide() {
        basics();
        eraChapter();
        advancedStation();
        otherParts();
        // Every era but the last gets a chapter pointing at the next era's guide; the last era
        // gets the palm chapter instead.
        if (era.ordinal() + 1 < ComputerEra.values().length) {
            ComputerEra next = ComputerEra.values()[era.ordinal() + 1];
            chapter("next");
            text("next", Map.of(
                "next_guide", ECContent.guide(next).get().m_41466_(), "next_era", next.displayName()));
            GuideRecipes.nextGuide(era).ifPresent(this::recipe);
        } else {
            chapter("palm");
            text("palm");
        }
        errorCodes();

        // Ceiling division. ENTRIES is (117 - 18) / 11 = 9, so 20 chapters give (20 + 8) / 9 = 3
        // contents pages.
        int contentsPages = Math.max(1, (chapters.size() + ContentsPage.ENTRIES - 1) / ContentsPage.ENTRIES);
        List<GuidePage> all = new ArrayList<>();
        for (int start = 0; start < chapters.size(); start += ContentsPage.ENTRIES) {
            List<ContentsPage.Entry> entries = new ArrayList<>();
            for (ContentsPage.Entry chapter : chapters.subList(start, Math.min(chapters.size(), start + ContentsPage.ENTRIES))) {
                // Page numbers shift by the contents pages placed in front.
                entries.add(new ContentsPage.Entry(chapter.label(), chapter.page() + contentsPages, chapter.section()));
            }
            all.add(new ContentsPage(Component.m_237115_(KEY + "contents"), entries));
        }
        all.addAll(pages);

        Map<Item, Integer> recipes = new HashMap<>();
        // Recipe pages shift by the same count, so lookups land on the same pages the contents
        // entries do.
        recipePages.forEach((item, page) -> recipes.put(item, page + contentsPages));
        return new Guide(era, List.copyOf(all), Map.copyOf(recipes));
    }

    private void basics() {
        chapter("intro");
        text("intro", Map.of("era", era.displayName()));
        chapter("wrench");
        text("wrench");
        recipe(GuideRecipes.WRENCH);
        chapter("components");
        text("components");
        // Eras off the data network stop after the components chapter, skipping the network,
        // cables, bridge, energy accepter and cells material.
        if (!era.onDataNetwork()) return;
        chapter("network");
        text("network");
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
            "memory", era.memoryDisplayName(),
            "part", ECContent.component(era).get().m_41466_()));
        recipe(GuideRecipes.component(era));
        recipe(GuideRecipes.casing(era));

        // One structure page for each of the era's drives.
        for (EraDrive drive : era.drives()) {
            // The section is labelled with the drive's part block name, not a translation key.
            section(ECMultiblocks.ERA_DRIVES.get(drive).partBlock().m_49954_());
            // Eras off the data network count decks instead of slots.
            String slots = drive.era().onDataNetwork() ? "structure.slots" : "structure.decks";
            // A structure page whose caption is the slot or deck count, a line break, then the
            // shared hint, wrapped to the page width.
            pages.add(new StructurePage(drive, font.m_92923_(
                Component.m_237110_(KEY + slots, drive.slots()).m_130946_("\n")
                    .m_7220_(Component.m_237115_(KEY + "structure.hint")), GuidePage.WIDTH)));
            // Extra explanation pages appear only for drives whose geometry has those zones.
            if (!drive.geometry().terminalZones().isEmpty()) text("builtin_terminal");
            if (!drive.geometry().storageZones().isEmpty()) text("storage_bay");
        }

        if (!GuideRecipes.tubes(era).isEmpty()) {
            section("tubes");
            text("tubes");
            GuideRecipes.tubes(era).forEach(this::recipe);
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

        // The terminal recipe is listed even without the terminal section above, so it falls under
        // whichever section was opened last.
        GuideRecipes.terminal(era).ifPresent(this::recipe);
        if (!GuideRecipes.terminalDisks(era).isEmpty()) {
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

        // The crafting computer, data processor, pattern floppy and ordering material appear only
        // for eras with a pattern floppy recipe.
        GuideRecipes.patternFloppy(era).ifPresent(floppy -> {
            section("crafting_computer");
            text("crafting_computer");
            EraMachine computer = EraMachine.CRAFTING_COMPUTER;
            pages.add(new StructurePage(ECMultiblocks.CRAFTING_COMPUTER.partBlock().m_49954_(),
                    ECContent.casing(computer.era()).get(), computer.geometry(), font.m_92923_(
                    Component.m_237115_(KEY + "structure.hint"), GuidePage.WIDTH)));
            section("data_processor");
            text("data_processor");
            pages.add(new StructurePage(ECMultiblocks.DATA_PROCESSOR.partBlock().m_49954_(),
                    ECContent.PROCESSOR_CASING.get(), EraMachine.DATA_PROCESSOR.geometry(), font.m_92923_(
                    Component.m_237115_(KEY + "structure.hint"), GuidePage.WIDTH)));
            recipe(GuideRecipes.PROCESSOR_CASING);
            section("pattern_floppy");
            text("pattern_floppy");
            recipe(floppy);
            section("ordering");
            text("ordering");
        });

        // A closing section lists the cell recipes. On the data network it is named after the
        // era's memory, otherwise after decks.
        section(era.onDataNetwork()
            ? Component.m_237110_(KEY + "section.memory", era.memoryDisplayName())
            : Component.m_237115_(KEY + "section.decks"));
        GuideRecipes.cells(era).forEach(this::recipe);
    }

    private void advancedStation() {
        List<ResourceLocation> recipes = GuideRecipes.filterStation(era);
        // A non-empty list is read at indices 0, 1 and 2 in that order, so it must hold at least
        // three recipes.
        if (recipes.isEmpty()) return;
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

    private void otherParts() {
        Level level = Minecraft.m_91087_().f_91073_;
        // With no level, the chapter is left out, since the prerequisites are computed from the
        // level.
        if (level == null) return;
        List<ResourceLocation> others = GuideRecipes.prerequisites(
            GuideRecipes.shown(era), level.m_7465_(), level.m_9598_());
        if (others.isEmpty()) return;
        chapter("other_parts");
        text("other_parts");
        others.forEach(this::recipe);
    }

    /**
     * The status code table: one entry per code, with its meaning from the translations.
     */
    private void errorCodes() {
        chapter("codes");
        // Meanings come from the translated codes page; the codes themselves from StatusCode.
        Map<Integer, String> meanings = GuideTexts.codes(GuideText.page("codes").body());
        List<Component> entries = new ArrayList<>();
        for (StatusCode code : StatusCode.values()) {
            entries.add(Component.m_237119_()
                .m_7220_(code.title().m_6881_().m_130940_(ChatFormatting.BOLD))
                .m_130946_("\n")
                .m_130946_(meanings.getOrDefault(code.code(), "")));
        }
        entries(GuideText.title("codes"), entries);
    }

    /**
     * Sets entries out one after another with a blank line between, moving an entry that does not fit to a new page.
     */
    private void entries(Component title, List<Component> entries) {
        List<FormattedCharSequence> page = new ArrayList<>();
        // The first page leaves room for the title; later pages take TextPage.LINES.
        int capacity = 11;
        boolean first = true;
        for (Component entry : entries) {
            List<FormattedCharSequence> lines = font.m_92923_(entry, GuidePage.WIDTH);
            // An entry after the first on a page also needs one blank separator line. With 8 lines
            // used, a 3-line entry needs 4; 12 exceeds 11, so it opens a new page.
            int needed = lines.size() + (page.isEmpty() ? 0 : 1);
            // A page is closed only when it already has content, so an entry taller than capacity
            // still goes whole onto a fresh page.
            if (!page.isEmpty() && page.size() + needed > capacity) {
                pages.add(new TextPage(first ? title : null, List.copyOf(page)));
                page.clear();
                first = false;
                capacity = TextPage.LINES;
            }
            if (!page.isEmpty()) page.add(FormattedCharSequence.f_13691_);
            page.addAll(lines);
        }
        // The last page is always added, so an empty list still yields one titled page.
        pages.add(new TextPage(first ? title : null, List.copyOf(page)));
    }

    /** Starts a chapter here, as the contents page will later find it. */
    private void chapter(String page) {
        // Points at pages.size(), the page about to be added, so call this before the chapter's
        // text.
        chapters.add(new ContentsPage.Entry(GuideText.contents(page), pages.size(), false));
    }

    /** As {@link #chapter(String)}, indented beneath the one before it. */
    private void section(String page) {
        chapters.add(new ContentsPage.Entry(GuideText.contents(page), pages.size(), true));
    }

    private void text(String page) {
        text(page, Map.of());
    }

    private void text(String page, Map<String, Component> values) {
        text(GuideText.title(page), GuideText.body(page, values));
    }

    /** As {@link #section(String)}, with the label given directly. */
    private void section(Component label) {
        chapters.add(new ContentsPage.Entry(label, pages.size(), true));
    }

    private void text(Component title, Component body) {
        // The body takes every line it has; the entry is never cut short to make a neater page.
        List<FormattedCharSequence> lines = font.m_92923_(body, GuidePage.WIDTH);
        int capacity = 11;
        int start = 0;
        boolean first = true;
        // A do-while, so an empty body still produces one page carrying the title.
        do {
            int end = Math.min(lines.size(), start + capacity);
            pages.add(new TextPage(first ? title : null, lines.subList(start, end)));
            start = end;
            first = false;
            // Pages after the first have no title, so more lines fit.
            capacity = TextPage.LINES;
        } while (start < lines.size());
    }

    private void recipe(ResourceLocation id) {
        ItemStack result = RecipePage.result(id);
        // putIfAbsent keeps the first page for an item with several recipes. Results for which
        // m_41619_ is true are not indexed but still get a page.
        if (!result.m_41619_()) recipePages.putIfAbsent(result.m_41720_(), pages.size());
        pages.add(new RecipePage(id));
    }
}
