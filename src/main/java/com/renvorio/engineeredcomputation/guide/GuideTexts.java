package com.renvorio.engineeredcomputation.guide;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.era.EraDrive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The guide book's text files: {@code guide/<language>/<page>.txt}, one page per file. A page opens
 * with its title, then its contents line, then the body. {@code {name}} marks a placeholder in a
 * body. This class owns the set of pages and the parsing of their files.
 */
public final class GuideTexts {

    /**
     * Holds only constants and static helpers, so it is never instantiated.
     */
    private GuideTexts() {}

    /** The directory page text lives in; the language directories sit below it. */
    public static final String FOLDER = "guide";

    /** The language to fall back on. */
    public static final String FALLBACK_LANGUAGE = "en_us";

    /**
     * Page ids double as file names, so each one must match a file under every language folder.
     */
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
    public static final String DISK_PROCESSOR = "disk_processor";
    public static final String FLOPPY_PROCESSOR = "floppy_processor";
    public static final String COMPACT_FLOPPY_BAY = "compact_floppy_bay";
    public static final String TUBES = "tubes";
    public static final String AUTOTUBE = "autotube";
    public static final String PRESSURIZER = "pressurizer";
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
    public static final String STORAGE_ANALYZER = "storage_analyzer";
    public static final String OTHER_PARTS = "other_parts";
    public static final String NEXT = "next";
    public static final String PALM = "palm";
    public static final String CODES = "codes";

    /** The intro page's placeholder. */
    public static final String ERA = "era";

    /** An era page's placeholder. */
    public static final String MEMORY = "memory";

    /** An era page's placeholder. */
    public static final String PART = "part";

    /** The next page's placeholder. */
    public static final String NEXT_GUIDE = "next_guide";

    public static final String NEXT_ERA = "next_era";
    public static final String CARRIER_SIZE_UNPRESSURED = "carrier_size_unpressured";
    public static final String CARRIER_TICKS = "carrier_ticks";
    public static final String CARRIER_SIZE_PRESSURED = "carrier_size_pressured";
    public static final String CARRIER_PRESSURED_TICKS = "carrier_pressured_ticks";
    public static final String CARRIERS_PER_FUEL = "carriers_per_fuel";

    /** The page of a drive, if it has one of its own. */
    public static Optional<String> drive(EraDrive drive) {
        // Drives other than these three have no page of their own and share another page.
        return switch (drive) {
            case DISK_PROCESSOR -> Optional.of(DISK_PROCESSOR);
            case FLOPPY_PROCESSOR -> Optional.of(FLOPPY_PROCESSOR);
            case COMPACT_FLOPPY_BAY -> Optional.of(COMPACT_FLOPPY_BAY);
            default -> Optional.empty();
        };
    }

    /** An era's page. */
    public static String era(ComputerEra era) {
        return era.getSerializedName();
    }

    /** The per-era terminal page. */
    public static String eraTerminal(ComputerEra era) {
        // The serialized name plus "_terminal" gives the page id and so the file name.
        return era.getSerializedName() + "_terminal";
    }

    /**
     * Every page and the placeholders its body takes, in reading order. Each era gets a page off
     * {@link ComputerEra}, followed by its terminal page where it has a terminal.
     */
    public static Map<String, Set<String>> pages() {
        // A LinkedHashMap keeps the reading order. A page id put twice keeps its first position
        // but takes the later placeholder set.
        Map<String, Set<String>> pages = new LinkedHashMap<>();
        pages.put(INTRO, Set.of(ERA));
        for (String page :
                List.of(
                        WRENCH,
                        COMPONENTS,
                        NETWORK,
                        TERMINAL,
                        CABLES,
                        BRIDGE,
                        ENERGY_ACCEPTER,
                        CELLS,
                        PLACEMENT)) pages.put(page, Set.of());
        // Era pages fall between PLACEMENT and BUILTIN_TERMINAL, in ComputerEra declaration order.
        for (ComputerEra era : ComputerEra.values()) {
            // "part" is the value of PART.
            pages.put(era(era), Set.of(MEMORY, "part"));
            if (era.hasTerminal()) pages.put(eraTerminal(era), Set.of());
        }
        for (String page :
                List.of(
                        BUILTIN_TERMINAL,
                        STORAGE_BAY,
                        DISK_PROCESSOR,
                        FLOPPY_PROCESSOR,
                        COMPACT_FLOPPY_BAY,
                        TUBES,
                        AUTOTUBE,
                        PRESSURIZER,
                        CATALOGUE_CARDS,
                        ADVANCED_STATION,
                        FILTER_CARDS,
                        PROGRAM_DECK,
                        TERMINAL_DISKS,
                        ADAPTERS,
                        PROGRAM_FLOPPY,
                        CRAFTING_COMPUTER,
                        DATA_PROCESSOR,
                        PATTERN_FLOPPY,
                        ORDERING,
                        STORAGE_ANALYZER,
                        OTHER_PARTS)) pages.put(page, Set.of());
        // These strings are the values of the CARRIER_* constants, so a body must name them
        // exactly.
        pages.put(PRESSURIZER, Set.of("carrier_size_unpressured", "carrier_ticks", "carrier_size_pressured",
                "carrier_pressured_ticks", "carriers_per_fuel"));
        pages.put(NEXT, Set.of(NEXT_GUIDE, NEXT_ERA));
        pages.put(PALM, Set.of());
        pages.put(CODES, Set.of());
        return pages;
    }

    /** The page file of {@code page} for {@code language}. */
    public static String path(String language, String page) {
        // For example, path("en_us", "intro") gives "guide/en_us/intro.txt".
        return FOLDER + "/" + language + "/" + page + ".txt";
    }

    /**
     * Only lowercase letters and underscores form a name, so "{Name}" or "{a1}" stays literal
     * text.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([a-z_]+)}");
    /**
     * The code must be exactly three digits, so "1: x" is not a code. The message keeps its inner
     * text, with the spaces after the colon skipped.
     */
    private static final Pattern CODE_LINE = Pattern.compile("(\\d{3}):\\s*(.*)");

    /** A parsed page: its title, contents line and body. */
    public record Page(String title, String contents, String body) {}

    /**
     * Reads a page file: its title, then its contents line (falling back on the title when the
     * file gives none), then the body.
     */
    public static Page parse(String file) {
        // Removing \r lets CRLF files parse like LF ones. The limit of 3 keeps every newline of
        // the body inside the third part.
        String[] lines = file.replace("\r", "").split("\n", 3);
        String title = lines[0].strip();
        String contents = lines.length > 1 ? lines[1].strip() : "";
        // Only trailing whitespace goes, so the body's leading indentation survives. A file of one
        // or two lines has an empty body.
        String body = lines.length > 2 ? lines[2].stripTrailing() : "";
        // An empty file gives an empty title and contents, because contents fall back on the
        // title.
        return new Page(title, contents.isEmpty() ? title : contents, body);
    }

    /** The placeholders a body names, in first appearance order. */
    public static Set<String> placeholders(String text) {
        Set<String> found = new LinkedHashSet<>();
        Matcher matcher = PLACEHOLDER.matcher(text);
        while (matcher.find()) found.add(matcher.group(1));
        return found;
    }

    /**
     * Splits a body at its {@code {name}} placeholders: odd entries are the names, the rest the
     * literal text between them.
     */
    public static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        Matcher matcher = PLACEHOLDER.matcher(text);
        int start = 0;
        while (matcher.find()) {
            parts.add(text.substring(start, matcher.start()));
            parts.add(matcher.group(1));
            start = matcher.end();
        }
        // The result always has an odd size, with literal text at even indices. "a{x}b" gives
        // ["a", "x", "b"], and a leading placeholder gives "" first.
        parts.add(text.substring(start));
        return parts;
    }

    /** The {@code 001: message} lines of a body, in file order. */
    public static Map<Integer, String> codes(String body) {
        Map<Integer, String> codes = new LinkedHashMap<>();
        for (String line : body.split("\n")) {
            Matcher matcher = CODE_LINE.matcher(line.strip());
            // The whole stripped line must match, so a code in mid-sentence is skipped. "007"
            // becomes key 7. A repeated code takes the later message but keeps its first position.
            if (matcher.matches())
                codes.put(Integer.parseInt(matcher.group(1)), matcher.group(2));
        }
        return codes;
    }
}
