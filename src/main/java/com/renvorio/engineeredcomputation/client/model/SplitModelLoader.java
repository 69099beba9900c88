/*
 * Turns the JSON of a split geometry into an UnbakedSplitModel. Both keys are required,
 * inner_model is deserialized as an ordinary BlockModel through the supplied context, and each
 * split_parts entry is collected as a cell. The constructor is private, so INSTANCE is the only
 * instance, and ID names this loader.
 */
package com.renvorio.engineeredcomputation.client.model;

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
import net.minecraftforge.client.model.geometry.IGeometryLoader;

/** Loads {@code engineered_computation:split} geometries — see {@link UnbakedSplitModel}. */
public final class SplitModelLoader implements IGeometryLoader<UnbakedSplitModel> {
    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("engineered_computation", "split");
    public static final SplitModelLoader INSTANCE = new SplitModelLoader();

    private SplitModelLoader() {}

    @Override
    public UnbakedSplitModel read(JsonObject json, JsonDeserializationContext context) throws JsonParseException {
        if (!json.has("inner_model") || !json.has("split_parts"))
            throw new JsonParseException("Split model needs both 'inner_model' and 'split_parts'");

        BlockModel inner = context.deserialize(json.get("inner_model"), BlockModel.class);
        Set<Vec3i> parts = new HashSet<>();
        // Each entry must be an array whose first three elements are integers. Further elements
        // are ignored, and repeated cells collapse into one set entry.
        for (JsonElement element : json.getAsJsonArray("split_parts")) {
            JsonArray part = element.getAsJsonArray();
            parts.add(new Vec3i(part.get(0).getAsInt(), part.get(1).getAsInt(), part.get(2).getAsInt()));
        }
        // Rejecting an empty list here means splitting always has at least one part to assign
        // pieces to.
        if (parts.isEmpty())
            throw new JsonParseException("Split model has no 'split_parts'");

        return new UnbakedSplitModel(inner, parts);
    }
}
