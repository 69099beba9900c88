/*
 * Parses a split model's JSON into an UnbakedSplitModel. The inner model is deserialized as a
 * BlockModel through the context, and split_parts becomes a set of integer cell offsets. A missing
 * key or an empty part list throws JsonParseException.
 */
package com.renvorio.engineeredcomputation.client.model.split;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

/**
 * Loads spatially split block models:
 * <pre>{@code
 * {
 *   "loader": "engineered_computation:split",
 *   "inner_model": "engineered_computation:block/whole_model",
 *   "split_parts": [[0, 0, 0], [0, 1, 0], [0, 0, 1]]
 * }
 * }</pre>
 * Each entry of {@code split_parts} is the cell offset of one part of the
 * arrangement.
 */
public final class SplitModelLoader implements IGeometryLoader<UnbakedSplitModel> {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("engineered_computation", "split");
    /**
     * The single shared loader; the constructor below is private.
     */
    public static final SplitModelLoader INSTANCE = new SplitModelLoader();

    private SplitModelLoader() {}

    @Override
    public UnbakedSplitModel read(JsonObject json, JsonDeserializationContext context) throws JsonParseException {
        if (!json.has("inner_model") || !json.has("split_parts")) {
            throw new JsonParseException("Split model needs both 'inner_model' and 'split_parts'");
        }

        BlockModel inner = context.deserialize(json.get("inner_model"), BlockModel.class);

        // A set drops duplicate offsets; for example, two [0, 0, 0] entries count as one part.
        Set<Vec3i> parts = new HashSet<>();
        JsonArray array = json.getAsJsonArray("split_parts");
        for (JsonElement element : array) {
            // Each entry must be an array. Only its first three values are read, fewer than three
            // fails in JsonArray.get, and a non-numeric value fails in getAsInt.
            JsonArray coords = element.getAsJsonArray();
            parts.add(new Vec3i(
                coords.get(0).getAsInt(),
                coords.get(1).getAsInt(),
                coords.get(2).getAsInt()
            ));
        }

        // An array that is present but empty passes the key check above, so it is rejected here.
        if (parts.isEmpty()) {
            throw new JsonParseException("Split model has no 'split_parts'");
        }

        return new UnbakedSplitModel(inner, parts);
    }
}
