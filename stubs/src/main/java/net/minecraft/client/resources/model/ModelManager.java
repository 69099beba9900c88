// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * The baked models by id. Nothing is loaded from JSON: the map holds what the host or a test
 * put in (ModelEvent.ModifyBakingResult edits this very map); unknown ids give the empty
 * missing model.
 */
public class ModelManager {
    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missing = new SimpleBakedModel(List.of());

    /** The live model map. */
    public Map<ResourceLocation, BakedModel> getModels() {
        return models;
    }

    public BakedModel getModel(ResourceLocation location) {
        return models.getOrDefault(location, missing);
    }
}
