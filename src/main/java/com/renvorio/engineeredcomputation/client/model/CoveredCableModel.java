/*
 * Renders a cable block as the cover block stored in its model data, with the cable optionally
 * drawn as well. Each override reads the cover state under CoveredCableBlockEntity.COVER and
 * resolves its baked model. With no cover, or one that the m_60795_ check rejects, every call
 * falls straight through to the wrapped cable model. Otherwise quads, render types and the
 * particle sprite come from the cover model queried with empty model data, and the cable's share
 * is merged in only when showsCable is true.
 */
package com.renvorio.engineeredcomputation.client.model;

import com.renvorio.engineeredcomputation.network.CoveredCableBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps a cable model and draws the cover block stored in the model data, using that
 * block's own model. The wrapped cable is drawn alongside the cover only if
 * {@code showsCable} is set.
 */
public class CoveredCableModel extends BakedModelWrapper<BakedModel> {

    /**
     * Fixed at construction. When false, the cable's own quads and render types are dropped
     * entirely whenever a cover is present.
     */
    private final boolean showsCable;

    public CoveredCableModel(BakedModel cable, boolean showsCable) {
        super(cable);
        this.showsCable = showsCable;
    }

    /**
     * Both a missing cover and a rejected one yield null, so each caller needs only one null check
     * to fall back to the wrapped model.
     */
    @Nullable
    private static BakedModel coverModel(@Nullable BlockState cover) {
        return cover == null || cover.m_60795_()
                ? null
                : Minecraft.m_91087_().m_91289_().m_110910_(cover);
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                    RandomSource rand, ModelData data, @Nullable RenderType renderType) {
        BlockState cover = data.get(CoveredCableBlockEntity.COVER);
        BakedModel coverModel = coverModel(cover);
        if (coverModel == null)
            return super.getQuads(state, side, rand, data, renderType);

        List<BakedQuad> quads = new ArrayList<>();
        // A null render type asks for every quad at once. Otherwise cover quads are returned only
        // for a layer the cover model itself reports, so they are not drawn in a pass the cover
        // does not use.
        if (renderType == null
                || coverModel.getRenderTypes(cover, rand, ModelData.EMPTY).contains(renderType))
            quads.addAll(coverModel.getQuads(cover, side, rand, ModelData.EMPTY, renderType));
        // The cable is filtered against its own render types in the same way, so a cover in one
        // layer and a cable in another each appear only in their own pass.
        if (showsCable
                && (renderType == null || super.getRenderTypes(state, rand, data).contains(renderType)))
            quads.addAll(super.getQuads(state, side, rand, data, renderType));
        return quads;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        BlockState cover = data.get(CoveredCableBlockEntity.COVER);
        BakedModel coverModel = coverModel(cover);
        if (coverModel == null)
            return super.getRenderTypes(state, rand, data);

        // The set returned here has to cover every layer getQuads can fill; leaving out the
        // cable's layers when showsCable is set would keep its quads from ever being requested.
        ChunkRenderTypeSet covers = coverModel.getRenderTypes(cover, rand, ModelData.EMPTY);
        return showsCable
                ? ChunkRenderTypeSet.union(covers, super.getRenderTypes(state, rand, data))
                : covers;
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        BakedModel coverModel = coverModel(data.get(CoveredCableBlockEntity.COVER));
        // A covered cable takes its particle sprite from the cover, queried with empty model data
        // like its quads.
        return coverModel == null
                ? super.getParticleIcon(data)
                : coverModel.getParticleIcon(ModelData.EMPTY);
    }
}
