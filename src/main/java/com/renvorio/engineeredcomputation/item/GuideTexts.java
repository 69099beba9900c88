package com.renvorio.engineeredcomputation.item;

import com.renvorio.engineeredcomputation.era.ComputerEra;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dependency-free rules for the guide book's text files.
 *
 * <p>The guide's text is stored as one folder of plain files per language, with
 * {@code en_us} as the fallback language.
 */
public final class GuideTexts {

    /**
     * Holds only constants and static helpers, so it is never instantiated.
     */
    private GuideTexts() {}

    // ---------------------------------------------------------------------
    // The page ids. Each one is also the name of its text file.
    // ---------------------------------------------------------------------

    public static final String INTRO = "intro";

    public static final String WRENCH = "wrench";

    public static final String COMPONENTS = "components";

    public static final String NETWORK = "network";

    public static final String TERMINAL = "terminal";

    public static final String CABLES = "cables";

    public static final String BRIDGE = "bridge";

    public static final String ENERGY_ACCEPTER = "energy_accepter";

    public static final String CELLS = "cells";

    public static final String PLACEMENT = "placement";

    public static final String BUILTIN_TERMINAL = "builtin_terminal";

    public static final String STORAGE_BAY = "storage_bay";

    public static final String TUBES = "tubes";

    public static final String CATALOGUE_CARDS = "catalogue_cards";

    public static final String ADVANCED_STATION = "advanced_station";

    public static final String FILTER_CARDS = "filter_cards";

    public static final String PROGRAM_DECK = "program_deck";

    public static final String TERMINAL_DISKS = "terminal_disks";

    public static final String ADAPTERS = "adapters";

    public static final String PROGRAM_FLOPPY = "program_floppy";

    public static final String CRAFTING_COMPUTER = "crafting_computer";

    public static final String DATA_PROCESSOR = "data_processor";

    public static final String PATTERN_FLOPPY = "pattern_floppy";

    public static final String ORDERING = "ordering";

    public static final String OTHER_PARTS = "other_parts";

    public static final String NEXT = "next";

    public static final String PALM = "palm";

    public static final String CODES = "codes";

    // ---------------------------------------------------------------------
    // Placeholder names used inside page bodies.
    // ---------------------------------------------------------------------

    public static final String ERA = "era";

    public static final String MEMORY = "memory";

    public static final String PART = "part";

    public static final String NEXT_GUIDE = "next_guide";

    public static final String NEXT_ERA = "next_era";

    public static final String FOLDER = "guide";

    public static final String FALLBACK_LANGUAGE = "en_us";

    /**
     * The page id of an era, taken from the era's name.
     */
    public static String era(final ComputerEra era) {
        return era.m_7912_();
    }

    /**
     * The page id of an era's terminal page.
     */
    public static String eraTerminal(final ComputerEra era) {
        return era.m_7912_() + "_terminal";
    }

    // ---------------------------------------------------------------------
    // Every page, and what it is linked to.
    // ---------------------------------------------------------------------

    /**
     * Every page id, in order, mapped to the placeholders its body may contain.
     * Era terminal pages are only listed for eras that have a terminal.
     */
    public static Map<String, Set<String>> pages() {
        // LinkedHashMap keeps insertion order, so the order of the puts below is the page order.
        // Putting an id that is already present keeps its first position.
        final Map<String, Set<String>> pages = new LinkedHashMap<>();
        pages.put(INTRO, Set.of("era"));
        for (final String page : List.of(
                WRENCH, COMPONENTS, NETWORK, TERMINAL,
                CABLES, BRIDGE, ENERGY_ACCEPTER, CELLS, PLACEMENT)) {
            pages.put(page, Set.of());
        }
        // Era pages follow the declaration order of ComputerEra. Each era's terminal page comes
        // straight after that era's page.
        for (final ComputerEra era : ComputerEra.values()) {
            pages.put(era(era), Set.of("memory", "part"));
            if (era.hasTerminal()) pages.put(eraTerminal(era), Set.of());
        }
        for (final String page : List.of(
                BUILTIN_TERMINAL, STORAGE_BAY, TUBES, CATALOGUE_CARDS, ADVANCED_STATION,
                FILTER_CARDS, PROGRAM_DECK, TERMINAL_DISKS, ADAPTERS, PROGRAM_FLOPPY,
                CRAFTING_COMPUTER, DATA_PROCESSOR, PATTERN_FLOPPY,
                ORDERING, OTHER_PARTS)) {
            pages.put(page, Set.of());
        }
        pages.put(NEXT, Set.of("next_guide", "next_era"));
        pages.put(PALM, Set.of());
        pages.put(CODES, Set.of());
        return pages;
    }

    /** The path of one page's text file for a language. */
    public static String path(final String language, final String page) {
        // For example, path("en_us", "intro") gives "guide/en_us/intro.txt".
        return FOLDER + "/" + language + "/" + page + ".txt";
    }

    // ---------------------------------------------------------------------
    // The files themselves.
    // ---------------------------------------------------------------------

    /** A page: its title, the contents-line shown for it, and the body. */
    public record Page(String title, String contents, String body) {}

    /**
     * Read a file: the first line is the title, the second is the contents-line,
     * and everything after is the body. When the contents-line is missing or
     * blank, the title is used instead. Line breaks within the body are kept.
     */
    public static Page parse(final String file) {
        // Carriage returns are dropped first so CRLF files split like LF files. The limit of 3
        // keeps every later newline inside the body. An empty file yields a single empty line, so
        // title, contents and body are all empty.
        final String[] lines = file.replace("\r", "").split("\n", 3);
        final String title = lines[0].strip();
        final String contents = lines.length > 1 ? lines[1].strip() : "";
        // Only trailing whitespace is removed, so indentation at the start of the body survives.
        final String body = lines.length > 2 ? lines[2].stripTrailing() : "";
        return new Page(title, contents.isEmpty() ? title : contents, body);
    }

    /** The distinct placeholder names a text contains, in order of appearance. */
    public static Set<String> placeholders(final String text) {
        // A repeated placeholder is kept once, at its first appearance.
        final Set<String> found = new LinkedHashSet<>();
        final Matcher matcher = PLACEHOLDER.matcher(text);
        while (matcher.find()) found.add(matcher.group(1));
        return found;
    }

    /**
     * Split a text into plain runs and placeholders, alternating: even indexes are
     * text, odd indexes are placeholder names. A text with no placeholders stays a
     * single run.
     */
    public static List<String> split(final String text) {
        final List<String> parts = new ArrayList<>();
        final Matcher matcher = PLACEHOLDER.matcher(text);
        int start = 0;
        while (matcher.find()) {
            parts.add(text.substring(start, matcher.start()));
            parts.add(matcher.group(1));
            start = matcher.end();
        }
        // The last run is always added, so the list size is always odd. A text that starts or ends
        // with a placeholder gets an empty run there: "a{era}b" gives ["a", "era", "b"], and
        // "{era}" gives ["", "era", ""].
        parts.add(text.substring(start));
        return parts;
    }

    /** The body of the codes page, as numbered lines. */
    public static Map<Integer, String> codes(final String body) {
        final Map<Integer, String> codes = new LinkedHashMap<>();
        // Lines that are not code lines are skipped. If a code repeats, the later text replaces
        // the earlier one but keeps its first position.
        for (final String line : body.split("\n")) {
            final Matcher matcher = CODE_LINE.matcher(line.strip());
            if (matcher.matches()) {
                // The code is exactly three digits, so parsing cannot overflow. Leading zeros are
                // lost: "007" becomes key 7.
                codes.put(Integer.parseInt(matcher.group(1)), matcher.group(2));
            }
        }
        return codes;
    }

    /**
     * Names may use only lowercase letters and underscores. "{Era}" or "{era1}" stays plain text.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([a-z_]+)}");

    /**
     * The line is already stripped and must match as a whole: three digits, a colon, then any
     * text, which may be empty.
     */
    private static final Pattern CODE_LINE = Pattern.compile("(\\d{3}):\\s*(.*)");
}
