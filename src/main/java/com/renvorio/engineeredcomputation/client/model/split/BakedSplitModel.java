/*
 * Draws one cell's share of a larger model spread over a multiblock. At construction, QuadSplitter
 * cuts the unculled quads of the whole model into per-cell lists keyed by cell offset. getQuads
 * then returns the list whose key matches MODEL_OFFSET in the model data; getModelData supplies
 * that value from the block entity when it is absent. Render types, lighting flags and particle
 * sprites are delegated to the whole model, while item transforms come from the bake context.
 */
package com.renvorio.engineeredcomputation.client.model.split;

import com.mojang.math.Transformation;
import com.renvorio.engineeredcomputation.client.model.BlockEntityModelData;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Renders only the part of an inner multiblock model inside one block of the
 * arrangement. The pieces are cut once at bake time, and the piece to draw is
 * selected through the {@link MultiblockPartBlockEntity#MODEL_OFFSET} model
 * data.
 */
public final class BakedSplitModel implements BakedModel {
    /**
     * Kept after splitting only to delegate render types, lighting flags and particle sprites.
     */
    private final BakedModel whole;
    /**
     * Cell offset to that cell's quads, with positions relative to the cell; cells that received
     * no geometry have no entry.
     */
    private final Map<Vec3i, List<BakedQuad>> pieces;
    private final ItemTransforms transforms;

    /**
     * parts are the multiblock cell offsets; bakeRotation is applied to each piece's positions and
     * normals during splitting.
     */
    BakedSplitModel(BakedModel whole, Set<Vec3i> parts, Transformation bakeRotation, ItemTransforms transforms) {
        this.whole = whole;
        this.transforms = transforms;
        // only the unculled (null side) quads of the whole model are split
        List<BakedQuad> faceQuads = whole.getQuads(null, null, RandomSource.create(42), ModelData.EMPTY, null);
        // All splitting happens once here, so getQuads is only a map lookup.
        this.pieces = Map.copyOf(QuadSplitter.split(faceQuads, parts, bakeRotation));
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand, ModelData data, @Nullable RenderType renderType) {
        // The offset is a BlockPos while the keys are Vec3i; the lookup still matches because
        // BlockPos extends Vec3i, whose equality and hash use only the coordinates.
        BlockPos offset = data.get(MultiblockPartBlockEntity.MODEL_OFFSET);
        // Every piece is stored as an unculled quad, so requests for a specific side return
        // nothing. Data without an offset also draws nothing.
        if (side != null || offset == null) {
            return List.of();
        }
        // An offset with no stored piece, such as a cell the model does not reach, yields an empty
        // list.
        return this.pieces.getOrDefault(offset, List.of());
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand) {
        // ModelData.EMPTY carries no offset, so this overload always returns an empty list.
        return this.getQuads(state, side, rand, ModelData.EMPTY, null);
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        // use the block entity's model data when the passed data has no offset
        return BlockEntityModelData.orFromBlockEntity(level, pos, data, MultiblockPartBlockEntity.MODEL_OFFSET);
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        return this.whole.getRenderTypes(state, rand, data);
    }

    @Override public boolean useAmbientOcclusion() { return this.whole.useAmbientOcclusion(); }
    @Override public boolean isGui3d() { return this.whole.isGui3d(); }
    @Override public boolean usesBlockLight() { return this.whole.usesBlockLight(); }
    @Override public boolean isCustomRenderer() { return false; }
    @Override public TextureAtlasSprite getParticleIcon() { return this.whole.getParticleIcon(); }
    @Override public TextureAtlasSprite getParticleIcon(ModelData data) { return this.whole.getParticleIcon(data); }
    /**
     * Transforms come from the bake context rather than from the whole model.
     */
    @Override public ItemTransforms getTransforms() { return this.transforms; }
    @Override public ItemOverrides getOverrides() { return ItemOverrides.EMPTY; }
}
