// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;

/** Finds block models; drawing a block does nothing. */
public class BlockRenderDispatcher {
    private final ModelManager models;

    public BlockRenderDispatcher(ModelManager models) {
        this.models = models;
    }

    /** The model of a block state. */
    public BakedModel m_110910_(BlockState state) {
        return models.getModel(BlockModelShaper.m_110895_(state));
    }

    /** Draws one block; no-op. */
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
    }
}
