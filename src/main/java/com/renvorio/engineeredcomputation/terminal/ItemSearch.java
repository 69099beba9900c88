package com.renvorio.engineeredcomputation.terminal;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/**
 * Predicate for the item search bar. A plain term matches item names; a
 * leading {@code @} matches the start of the item's mod id instead.
 */
public final class ItemSearch {

    private ItemSearch() {
    }

    /** Lower-cased, trimmed query; empty means "match everything". */
    public static String normalise(String query) {
        // Locale.ROOT keeps lower-casing the same under every default locale; "  Iron Ingot "
        // becomes "iron ingot".
        return query.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * @param name     display name
     * @param id       registry id
     * @param query    the raw search string, normalised before matching
     */
    public static boolean matches(String name, ResourceLocation id, String query) {
        String needle = normalise(query);
        if (needle.isEmpty()) {
            return true;
        }
        // A bare "@" leaves an empty prefix, which every namespace starts with, so it matches all
        // items.
        if (needle.startsWith("@")) {
            // Prefix match on the namespace (mod id), not on the path.
            return id.getNamespace().startsWith(needle.substring(1));
        }
        // Substring match anywhere in the name, case-insensitive on both sides.
        return name.toLowerCase(Locale.ROOT).contains(needle);
    }
}
