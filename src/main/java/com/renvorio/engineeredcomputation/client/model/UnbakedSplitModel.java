package com.renvorio.engineeredcomputation.client.model;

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
import net.minecraftforge.client.model.geometry.IGeometryBakingContext;
import net.minecraftforge.client.model.geometry.IUnbakedGeometry;

/**
 * Wraps a regular block model so that, once baked, its quads can be redistributed
 * over the parts of a multiblock.
 *
 * <p>The {@code inner_model} is an ordinary block model. The cells its quads are split
 * into are listed in {@code split_parts}, each as an {@code [x, y, z]} array.
 */
public final class UnbakedSplitModel implements IUnbakedGeometry<UnbakedSplitModel> {
    private final BlockModel inner;
    private final Set<Vec3i> parts;

    UnbakedSplitModel(BlockModel inner, Set<Vec3i> parts) {
        this.inner = inner;
        // Stored as an immutable copy, so later changes to the caller's set are not seen.
        this.parts = Set.copyOf(parts);
    }

    @Override
    public BakedModel bake(IGeometryBakingContext context, ModelBaker baker,
                           Function<Material, TextureAtlasSprite> spriteGetter,
                           ModelState modelState, ItemOverrides overrides, ResourceLocation modelLocation) {
        // Baking with X0_Y0 keeps the quads in the model's own frame, so split_parts cells are
        // given in that frame, not the rotated block's.
        BakedModel whole = inner.m_7611_(baker, spriteGetter, BlockModelRotation.X0_Y0, modelLocation);
        // The inner model is baked unrotated; the blockstate rotation is applied while splitting.
        return new BakedSplitModel(whole, parts, modelState.m_6189_(), context.getTransforms());
    }

    @Override
    public void resolveParents(Function<ResourceLocation, UnbakedModel> modelGetter,
                               IGeometryBakingContext context) {
        // Parent resolution goes through the inner model, the only model this geometry references.
        inner.m_5500_(modelGetter);
    }
}
