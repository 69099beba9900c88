// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.model.geometry.IGeometryLoader;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus: the model loading steps. */
public class ModelEvent extends Event {
    protected ModelEvent() {
    }

    /** Register custom geometry loaders by name. */
    public static class RegisterGeometryLoaders extends ModelEvent {
        private final Map<String, IGeometryLoader<?>> loaders = new LinkedHashMap<>();

        public RegisterGeometryLoaders() {
        }

        public void register(String name, IGeometryLoader<?> loader) {
            if (loaders.putIfAbsent(name, loader) != null) {
                throw new IllegalStateException("Geometry loader already registered: " + name);
            }
        }

        /** The loaders registered, by name. */
        public Map<String, IGeometryLoader<?>> loaders() {
            return Collections.unmodifiableMap(loaders);
        }
    }

    /** Request models no block state refers to, so they get baked too. */
    public static class RegisterAdditional extends ModelEvent {
        private final Set<ResourceLocation> models = new LinkedHashSet<>();

        public RegisterAdditional() {
        }

        public void register(ResourceLocation model) {
            models.add(model);
        }

        /** The models requested. */
        public Set<ResourceLocation> models() {
            return Collections.unmodifiableSet(models);
        }
    }

    /** Edit the baked models; the map is the client model manager's own. */
    public static class ModifyBakingResult extends ModelEvent {
        private final Map<ResourceLocation, BakedModel> models = Minecraft.m_91087_().m_91304_().getModels();

        public ModifyBakingResult() {
        }

        public Map<ResourceLocation, BakedModel> getModels() {
            return models;
        }
    }
}
