package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.era.ComputerEra;

/**
 * What a terminal can do, as a function of the computer era.
 */
public record TerminalFeatures(boolean search, boolean crafting, boolean orders, boolean requests) {

    /** The grid alone: read and extract, nothing more. */
    public static final TerminalFeatures GRID = new TerminalFeatures(false, false, false, false);

    /** The grid with search. */
    public static final TerminalFeatures SEARCH = new TerminalFeatures(true, false, false, false);

    /** Search and crafting. */
    public static final TerminalFeatures CRAFTING = new TerminalFeatures(true, true, false, false);

    /** Search, crafting and orders. */
    public static final TerminalFeatures ORDERING = new TerminalFeatures(true, true, true, false);

    /** Requests only: no searching or crafting. */
    public static final TerminalFeatures REQUESTS = new TerminalFeatures(false, false, false, true);

    /**
     * The switch has no default, so a new era will not compile until it is mapped here.
     */
    public static TerminalFeatures of(ComputerEra era) {
        return switch (era) {
            // The punchcard era is requests only.
            case PUNCHCARD -> REQUESTS;
            case DRUM -> GRID;
            case TAPE -> SEARCH;
            // Disk and floppy share the same features. No era maps to ORDERING here.
            case DISK, FLOPPY -> CRAFTING;
        };
    }
}
