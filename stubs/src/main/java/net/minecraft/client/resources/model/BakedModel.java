// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.data.ModelData;

/** A baked model (vanilla part, plus the Forge extensions with their defaults). */
public interface BakedModel {
    /** The quads of one side (null: the unculled ones). */
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource rand);

    /** useAmbientOcclusion */
    boolean m_7541_();

    /** isGui3d */
    boolean m_7539_();

    /** usesBlockLight */
    boolean m_7547_();

    /** isCustomRenderer */
    boolean m_7521_();

    /** The particle sprite. */
    TextureAtlasSprite m_6160_();

    /** The display transforms. */
    ItemTransforms m_7442_();

    /** The item overrides. */
    ItemOverrides m_7343_();

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand,
                                     ModelData data, RenderType renderType) {
        return m_213637_(state, side, rand);
    }

    default ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        return ChunkRenderTypeSet.of(RenderType.m_110451_());
    }

    default TextureAtlasSprite getParticleIcon(ModelData data) {
        return m_6160_();
    }

    default ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        return data;
    }
}
