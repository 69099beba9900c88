/*
 * Holds the parsed inner model and part offsets until baking. It then bakes the inner model
 * without rotation and passes it to BakedSplitModel along with the model state's rotation and the
 * context's item transforms.
 */
package com.renvorio.engineeredcomputation.client.model.split;

import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

public final class UnbakedSplitModel implements IUnbakedGeometry<UnbakedSplitModel> {
    private final BlockModel inner;
    private final Set<Vec3i> parts;

    UnbakedSplitModel(BlockModel inner, Set<Vec3i> parts) {
        this.inner = inner;
        // Set.copyOf keeps an immutable copy, so later changes to the caller's set do not reach
        // this model.
        this.parts = Set.copyOf(parts);
    }

    @Override
    public BakedModel bake(IGeometryBakingContext context, ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelState, ItemOverrides overrides) {
        // The inner model is baked unrotated so its quads line up with the unrotated split_parts
        // offsets. The block state's rotation is applied afterwards to each cut piece.
        BakedModel whole = this.inner.bake(baker, spriteGetter, BlockModelRotation.X0_Y0);
        return new BakedSplitModel(whole, this.parts, modelState.getRotation(), context.getTransforms());
    }

    @Override
    public void resolveParents(Function<ResourceLocation, UnbakedModel> modelGetter, IGeometryBakingContext context) {
        // The inner model's parents must be resolved before bake so that inherited elements and
        // textures are available.
        this.inner.resolveParents(modelGetter);
    }
}
