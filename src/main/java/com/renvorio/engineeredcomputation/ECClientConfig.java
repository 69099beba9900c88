package com.renvorio.engineeredcomputation;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side settings for terminals: how they sort and what they list.
 */
public final class ECClientConfig {
    private ECClientConfig() {
    }

    /**
     * What a terminal sorts its items by.
     */
    public enum TerminalSort {
        /**
         * Alphabetical order by item name.
         */
        NAME,

        /**
         * The number of items currently stored in the network.
         */
        COUNT
    }

    /**
     * Where a terminal lists what Storage Analyzers report.
     */
    public enum RemotePlacement {
        /**
         * The reading sorts in with the items the network holds.
         */
        MIXED,
        /**
         * The reading sits at the top of the list.
         */
        TOP,
        /**
         * The reading sits at the bottom of the list.
         */
        BOTTOM,
        /**
         * The reading is not listed.
         */
        HIDDEN
    }

    /**
     * Which items an autocrafting terminal lists: stored and craftable ones, only
     * craftable ones, or none that can only be crafted.
     */
    public enum CraftableFilter {
        /**
         * Stored stacks and craftable ones.
         */
        BOTH,
        /**
         * Craftable stacks only.
         */
        ONLY,
        /**
         * No stacks that can only be crafted.
         */
        HIDDEN
    }

    /**
     * Every setting below chains onto this one builder in static-initialiser order, so moving a
     * field moves that setting into or out of the "terminals" section.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * Prefix of the translation keys for the config screen.
     */
    private static final String KEY = "engineered_computation.configuration.";

    /**
     * How terminals sort their items.
     */
    public static final ModConfigSpec.EnumValue<TerminalSort> TERMINAL_SORT = BUILDER
            .comment("How terminals sort their items. The buttons beside a terminal's search field change these.")
            .translation(KEY + "section.terminals")
            .push("terminals")
            .comment("What terminals sort their items by.")
            .translation(KEY + "terminalSort")
            .defineEnum("sortBy", TerminalSort.NAME);

    /**
     * Whether terminals sort in descending order.
     */
    public static final ModConfigSpec.BooleanValue TERMINAL_DESCENDING = BUILDER
            .comment("Whether terminals sort their items in descending order.")
            .translation(KEY + "terminalDescending")
            .define("descending", false);

    /**
     * What an autocrafting terminal lists beyond the stored stacks.
     */
    public static final ModConfigSpec.EnumValue<CraftableFilter> TERMINAL_CRAFTABLES = BUILDER
            .comment("Whether autocrafting terminals show stored and craftable items, only craftable ones, or hide the items",
                    "that can only be crafted.")
            .translation(KEY + "terminalCraftables")
            .defineEnum("craftables", CraftableFilter.BOTH);

    /**
     * Where a terminal lists what the network's Storage Analyzers report.
     */
    public static final ModConfigSpec.EnumValue<RemotePlacement> TERMINAL_REMOTE = BUILDER
            .comment("Where terminals list what Storage Analyzers report: sorted in with what the network holds, at the",
                    "top, at the bottom, or not at all.")
            .translation(KEY + "terminalRemote")
            .defineEnum("analyzed", RemotePlacement.MIXED);

    /**
     * The pop closes the "terminals" section pushed in TERMINAL_SORT, so this must stay after
     * every value in that section.
     */
    public static final ModConfigSpec SPEC = BUILDER.pop().build();

    /**
     * The configured sort order, or the default while the config has not loaded yet.
     *
     * @return the sort order
     */
    public static TerminalSort terminalSort() {
        // Before the config loads, this falls back to the default so a terminal opened early still
        // has an order to use.
        return SPEC.isLoaded() ? TERMINAL_SORT.get() : TERMINAL_SORT.getDefault();
    }

    /**
     * The configured direction, or the default while the config has not loaded yet.
     *
     * @return whether terminals sort in descending order
     */
    public static boolean terminalDescending() {
        return SPEC.isLoaded() ? TERMINAL_DESCENDING.get() : TERMINAL_DESCENDING.getDefault();
    }

    /**
     * The configured craftables setting, or the default while the config has not
     * loaded yet.
     *
     * @return what autocrafting terminals list beyond the stored stacks
     */
    public static CraftableFilter terminalCraftables() {
        return SPEC.isLoaded() ? TERMINAL_CRAFTABLES.get() : TERMINAL_CRAFTABLES.getDefault();
    }

    /**
     * Save a craftables setting. Does nothing while the config has not loaded.
     *
     * @param filter the setting to remember
     */
    public static void setTerminalCraftables(CraftableFilter filter) {
        // A choice made before the config loads is dropped, not kept for later.
        if (!SPEC.isLoaded()) {
            return;
        }
        TERMINAL_CRAFTABLES.set(filter);
        // Writes the file at once, so the choice outlives the session.
        SPEC.save();
    }

    /**
     * The configured analyzer placement, or the default while the config has not
     * loaded yet.
     *
     * @return where terminals list the analyzer's reading
     */
    public static RemotePlacement terminalRemote() {
        return SPEC.isLoaded() ? TERMINAL_REMOTE.get() : TERMINAL_REMOTE.getDefault();
    }

    /**
     * Save an analyzer placement. Does nothing while the config has not loaded.
     *
     * @param placement the placement to remember
     */
    public static void setTerminalRemote(RemotePlacement placement) {
        if (!SPEC.isLoaded()) {
            return;
        }
        TERMINAL_REMOTE.set(placement);
        SPEC.save();
    }

    /**
     * Save a sort order and direction. Does nothing while the config has not loaded.
     *
     * @param order      the order chosen for the terminal
     * @param descending whether that order runs backwards
     */
    public static void setTerminalSort(TerminalSort order, boolean descending) {
        if (!SPEC.isLoaded()) {
            return;
        }
        TERMINAL_SORT.set(order);
        // Both values are set before a single save, so order and direction reach the file
        // together.
        TERMINAL_DESCENDING.set(descending);
        SPEC.save();
    }
}
