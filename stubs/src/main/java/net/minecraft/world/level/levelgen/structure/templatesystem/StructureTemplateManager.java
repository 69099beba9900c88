// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPInputStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

/**
 * The server's structure templates by id: loaded once from the data pack resource
 * {@code data/<namespace>/structures/<path>.nbt} (gzip-compressed NBT), as the game does.
 */
public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return Optional.ofNullable(templates.computeIfAbsent(id, StructureTemplateManager::load));
    }

    private static StructureTemplate load(ResourceLocation id) {
        String path = "/data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        try (InputStream in = StructureTemplateManager.class.getResourceAsStream(path)) {
            if (in == null) return null;
            StructureTemplate template = new StructureTemplate();
            template.m_248061_(BuiltInRegistries.f_256975_.m_255303_(),
                    NbtIo.m_128928_(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))));
            return template;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stand-in: makes a template available under the id. */
    public void put(ResourceLocation id, StructureTemplate template) {
        templates.put(id, template);
    }
}
