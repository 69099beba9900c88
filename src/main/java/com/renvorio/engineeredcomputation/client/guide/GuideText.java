/*
 * Turns guide page ids into display text by reading each page through the client's resource
 * manager in the selected language, then in "en_us", and finally falling back to a placeholder
 * page. Results sit in a static map keyed by language and id, and the RELOAD listener empties it
 * so reloaded resources are read again on the next lookup. title, contents and body all go through
 * page, and body then hands the page's text to fill, which swaps placeholder names for the
 * components it is given.
 */
package com.renvorio.engineeredcomputation.client.guide;

import com.renvorio.engineeredcomputation.EngineeredComputation;
import com.renvorio.engineeredcomputation.item.GuideTexts;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** Resolves guide pages to display text. Loads the selected language with English as a backup.
 * The loader caches the pages, and invalidates when the resources get reloaded.
 */
public final class GuideText {

    /**
     * Keyed as "language/id", so each language keeps its own entries; a page missing in both
     * languages is cached as its placeholder too, so its warning is logged once per key until the
     * next reload.
     */
    private static final Map<String, GuideTexts.Page> PAGES = new HashMap<>();

    /**
     * Clearing is all a reload needs, since page rebuilds any key lazily on its next lookup.
     */
    public static final ResourceManagerReloadListener RELOAD =
            manager -> PAGES.clear();

    private GuideText() {}

    static GuideTexts.Page page(String id) {
        String language = Minecraft.m_91087_().m_91102_().m_264236_();
        // Lookup order is the selected language, then "en_us", then a placeholder whose title and
        // contents are the id with an empty body; e.g. with "fr_fr" selected and "intro" present
        // only in English, key "fr_fr/intro" caches the English page.
        return PAGES.computeIfAbsent(language + "/" + id,
                key -> read(language, id)
                        .or(() -> read("en_us", id))
                        .orElseGet(() -> {
                            EngineeredComputation.LOGGER.warn(
                                    "No guide page {}", GuideTexts.path("en_us", id));
                            return new GuideTexts.Page(id, id, "");
                        }));
    }

    static Component title(String id) {
        return Component.m_237113_(page(id).title());
    }

    static Component contents(String id) {
        return Component.m_237113_(page(id).contents());
    }

    /** Body text, with {@code {x}} substituted for the components given here. */
    static Component body(String id, Map<String, Component> args) {
        return fill(page(id).body(), args);
    }

    static Component body(String id) {
        return body(id, Map.of());
    }

    static Component fill(String text, Map<String, Component> args) {
        MutableComponent out = Component.m_237119_();
        List<String> parts = GuideTexts.split(text);
        // parts alternate between plain text and placeholder names.
        for (int i = 0; i < parts.size(); i++) {
            String part = parts.get(i);
            // Even indexes are copied as literal text and odd ones are looked up in args; e.g.
            // parts ["Uses ", "item", " here"] become "Uses ", then args' "item" component, then "
            // here".
            if (i % 2 == 0) out.m_130946_(part);
            else out.m_7220_(args.getOrDefault(part,
                    Component.m_237113_("{" + part + "}"))); // loud about a missing arg
        }
        return out;
    }

    /**
     * Returns empty both when the resource is absent and when reading it fails, which is what lets
     * page fall through to the next language.
     */
    private static Optional<GuideTexts.Page> read(String language, String id) {
        ResourceManager resources = Minecraft.m_91087_().m_91098_();
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath(
                "engineered_computation", GuideTexts.path(language, id));
        Optional<Resource> resource = resources.m_213713_(location);
        if (resource.isEmpty()) return Optional.empty();
        try (BufferedReader reader = resource.get().m_215508_()) {
            // Lines are rejoined with "\n", so the parser sees the whole file as one string
            // whatever line endings it had.
            return Optional.of(GuideTexts.parse(reader.lines()
                    .collect(Collectors.joining("\n"))));
        } catch (IOException e) {
            EngineeredComputation.LOGGER.warn("Couldn't read guide page {}", location, e);
            return Optional.empty();
        }
    }
}
