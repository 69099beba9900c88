/*
 * Serves one multiblock part's slice of a shared model. The constructor asks the wrapped model
 * once for its quads with no side. It hands them to QuadSplitter along with the part cells and the
 * blockstate rotation, and keeps the per-cell lists in an immutable map. At render time getQuads
 * reads the part's offset from the model data and returns the list stored under that offset, so
 * nothing is drawn unless the data carries MultiblockPartBlockEntity.MODEL_OFFSET. Render types
 * and particle sprites are delegated to the wrapped model.
 */
package com.renvorio.engineeredcomputation.client.model;

import com.mojang.math.Transformation;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * The baked counterpart of {@link UnbakedSplitModel}: quads are pre-bucketed per piece cell at
 * load time, so a rendered face costs a single map lookup.
 */
public final class BakedSplitModel implements BakedModel {
    private final BakedModel whole;
    /**
     * Each list holds pieces already moved into that cell's local space and rotated. Cells that
     * received no piece have no entry, and the map itself cannot change after construction.
     */
    private final Map<Vec3i, List<BakedQuad>> pieces;
    private final ItemTransforms transforms;

    /**
     * The loader rejects an empty part set before a model of this kind is built, so splitting
     * always has a part to assign pieces to.
     */
    BakedSplitModel(BakedModel whole, Set<Vec3i> parts, Transformation rotation, ItemTransforms transforms) {
        this.whole = whole;
        this.transforms = transforms;
        // Split the unrotated, unculled quads of the whole model once, keyed by part cell.
        this.pieces = Map.copyOf(QuadSplitter.split(
                whole.getQuads(null, null, RandomSource.m_216335_(42L), ModelData.EMPTY, null),
                parts, rotation));
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                    RandomSource rand, ModelData data, @Nullable RenderType renderType) {
        // The lookup relies on a BlockPos offset matching the Vec3i key with the same coordinates,
        // e.g. a part at offset (1, 0, 0) gets the list built for cell (1, 0, 0).
        BlockPos offset = data.get(MultiblockPartBlockEntity.MODEL_OFFSET);
        // All split quads are unculled; a block without an offset draws nothing.
        if (side != null || offset == null) return List.of();
        // An offset the split produced nothing for draws nothing rather than failing.
        return pieces.getOrDefault(offset, List.of());
    }

    @Override
    public List<BakedQuad> m_213637_(@Nullable BlockState state, @Nullable Direction side, RandomSource rand) {
        // This path always passes empty model data, which carries no offset, so it returns an
        // empty list.
        return getQuads(state, side, rand, ModelData.EMPTY, null);
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        return whole.getRenderTypes(state, rand, data);
    }

    @Override public boolean m_7541_()   { return whole.m_7541_(); }
    @Override public boolean m_7539_()         { return whole.m_7539_(); }
    @Override public boolean m_7547_()         { return whole.m_7547_(); }
    @Override public boolean m_7521_()   { return false; }
    @Override public TextureAtlasSprite m_6160_()        { return whole.m_6160_(); }
    @Override public TextureAtlasSprite getParticleIcon(ModelData data) {
        return whole.getParticleIcon(data);
    }
    /**
     * Transforms come from the baking context handed to the constructor, not from the wrapped
     * model.
     */
    @Override public ItemTransforms m_7442_() { return transforms; }
    @Override public ItemOverrides m_7343_()     { return ItemOverrides.f_111734_; }
}
