package com.renvorio.engineeredcomputation;

import com.renvorio.engineeredcomputation.adapter.AdapterKind;
import com.renvorio.engineeredcomputation.adapter.AdapterSpeed;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.era.EraDrive;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Server config.
 */
public final class ECConfig {

    /**
     * One shared builder for the whole spec. Static fields run in source order, so each field's
     * place decides its config path.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Prefix for every translation key below; the trailing dot lets an entry name be appended
     * directly.
     */
    private static final String KEY = "engineered_computation.configuration.";

    /**
     * Whether a tape drive will move the network's biggest stocks onto its reels, and small ones
     * back off them.
     *
     * <p>Off, tape still takes items that are already on it, and new ones once other storage is full.
     */
    public static final ForgeConfigSpec.BooleanValue TAPE_ARCHIVING = BUILDER
        .comment("Whether tape drives move a network's biggest stocks onto their reels, and small ones back off them.",
                 "Off, tape still takes items that are already on it, and new ones once other storage is full.")
        .translation(KEY + "tapeArchiving")
        .define("tapeArchiving", true);

    /**
     * Whether networks need RF, fed through Energy Accepters, to run. Off by default.
     */
    public static final ForgeConfigSpec.BooleanValue POWER = BUILDER
        .comment("Networks running on RF, fed in through Energy Accepters.")
        .translation(KEY + "section.power")
        .push("power")
        .comment("Whether networks need RF, fed through Energy Accepters, to run.",
                 "A network that can't pay its machines' costs stops until it can.")
        .translation(KEY + "powerEnabled")
        .define("enabled", false);

    /**
     * How much RF each Energy Accepter holds. A network draws from all of its accepters.
     */
    public static final ForgeConfigSpec.IntValue ACCEPTER_CAPACITY = BUILDER
        .comment("How much RF each Energy Accepter holds. A network draws from all of its accepters.")
        .translation(KEY + "accepterCapacity")
        .defineInRange("accepterCapacity", 100_000, 1, Integer.MAX_VALUE);

    // ─────────────────────────────────────────────────────────────────────────
    //  Per-tick machine costs
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Each machine's cost in RF per tick, keyed by the names {@link #costKey(EraDrive)},
     * {@link #terminalKey(ComputerEra)} and {@link #adapterKey(ComputerEra, AdapterKind)} build.
     * A key with no entry costs nothing.
     */
    private static final Map<String, ForgeConfigSpec.IntValue> COSTS = defineCosts();

    /**
     * This pop closes the "power" section that POWER opened. It has to come after COSTS, so that
     * accepterCapacity and the costs section sit under "power" and nothing is left open when
     * build() runs.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.pop().build();

    private static Map<String, ForgeConfigSpec.IntValue> defineCosts() {
        Map<String, ForgeConfigSpec.IntValue> costs = new HashMap<>();
        BUILDER.comment("Each machine's cost in RF per tick, while power is enabled.")
            .translation(KEY + "section.costs").push("costs");

        // Drives of eras that sit on the data network.
        for (EraDrive drive : EraDrive.values()) {
            // Drives of eras off the data network get no key, so cost() returns 0 for them.
            if (drive.era().onDataNetwork()) defineCost(costs, costKey(drive), defaultCost(drive));
        }

        // Terminals and adapters, priced by era rank.
        for (ComputerEra era : ComputerEra.values()) {
            if (!era.onDataNetwork()) continue;
            // Defaults scale with declaration order: an era with ordinal 3 gets 6 RF/tick for a
            // terminal and 12 for each adapter, and ordinal 0 costs nothing. Reordering
            // ComputerEra changes these defaults.
            if (era.hasTerminal()) defineCost(costs, terminalKey(era), 2 * era.ordinal());
            // An era with no adapter speed defines no adapter keys.
            if (AdapterSpeed.of(era).isEmpty()) continue;
            for (AdapterKind kind : AdapterKind.values()) {
                defineCost(costs, adapterKey(era, kind), 4 * era.ordinal());
            }
        }

        defineCost(costs, "storageBridge", 8);
        defineCost(costs, "craftingComputer", 32);
        defineCost(costs, "dataProcessor", 24);

        BUILDER.pop();
        // The returned map is unmodifiable, so the set of keys is fixed once the spec is built.
        return Map.copyOf(costs);
    }

    private static void defineCost(Map<String, ForgeConfigSpec.IntValue> costs,
            String key, int defaultRfPerTick) {
        // Zero is allowed and makes the machine free.
        costs.put(key, BUILDER.translation(KEY + "cost." + key)
            .defineInRange(key, defaultRfPerTick, 0, Integer.MAX_VALUE));
    }

    /**
     * Default RF per tick for each drive.
     */
    private static int defaultCost(EraDrive drive) {
        // The switch has no default, so a new EraDrive will not compile until it is given a cost
        // here.
        return switch (drive) {
            case DRUM_COMPUTER -> 16;
            case DRUM_BANK -> 8;
            case TAPE_DRIVE -> 24;
            case DISK_MAINFRAME -> 32;
            case DISK_BANK -> 16;
            case FLOPPY_WORKSTATION -> 40;
            case FLOPPY_BANK -> 20;
            case PUNCHCARD_VAULT -> 0;
        };
    }

    /**
     * Turns an upper snake-case name into a camel-case key.
     */
    private static String camel(String name) {
        StringBuilder key = new StringBuilder();
        // Locale.ROOT keeps the lowercasing the same under every default locale. For example,
        // "DISK_MAINFRAME" becomes "diskMainframe".
        for (String word : name.toLowerCase(Locale.ROOT).split("_")) {
            key.append(key.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return key.toString();
    }

    /** The cost key for a drive. */
    public static String costKey(EraDrive drive) {
        return camel(drive.name());
    }

    /** The cost key for an era's terminal. */
    public static String terminalKey(ComputerEra era) {
        // For example, an era named FLOPPY gives "floppyTerminal".
        return camel(era.name()) + "Terminal";
    }

    /** The cost key for an adapter. */
    public static String adapterKey(ComputerEra era, AdapterKind kind) {
        // Era and kind are joined before camel-casing, so the kind's first word is capitalised
        // like any other word.
        return camel(era.name() + "_" + kind.name());
    }

    private ECConfig() {}

    /**
     * Reads the live value once {@code SPEC} is loaded, and the spec's default until then.
     */
    public static boolean tapeArchiving() {
        // A server config is loaded only once a world starts. Before that, get() cannot be used,
        // so the default stands in.
        return SPEC.isLoaded() ? TAPE_ARCHIVING.get() : TAPE_ARCHIVING.getDefault();
    }

    public static boolean powerEnabled() {
        return SPEC.isLoaded() ? POWER.get() : POWER.getDefault();
    }

    /** See {@link #tapeArchiving()}. */
    public static int accepterCapacity() {
        return SPEC.isLoaded() ? ACCEPTER_CAPACITY.get() : ACCEPTER_CAPACITY.getDefault();
    }

    /** A key with no cost behind it costs nothing. */
    public static int cost(String key) {
        ForgeConfigSpec.IntValue cost = COSTS.get(key);
        // This covers unknown keys and any machine that defineCosts skipped.
        if (cost == null) return 0;
        return SPEC.isLoaded() ? cost.get() : cost.getDefault();
    }
}
