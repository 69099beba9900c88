// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A plain baked model: a fixed list of unculled quads. It is what the stand-in's BlockModel bakes
 * to and the model manager's missing model; a test can build one with quads of its own.
 */
public class SimpleBakedModel implements BakedModel {
    private static final TextureAtlasSprite PARTICLE = new TextureAtlasSprite();

    private final List<BakedQuad> quads;

    public SimpleBakedModel(List<BakedQuad> quads) {
        this.quads = List.copyOf(quads);
    }

    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource rand) {
        return side == null ? quads : List.of();
    }

    @Override
    public boolean m_7541_() {
        return true;
    }

    @Override
    public boolean m_7539_() {
        return true;
    }

    @Override
    public boolean m_7547_() {
        return true;
    }

    @Override
    public boolean m_7521_() {
        return false;
    }

    @Override
    public TextureAtlasSprite m_6160_() {
        return PARTICLE;
    }

    @Override
    public ItemTransforms m_7442_() {
        return ItemTransforms.f_111786_;
    }

    @Override
    public ItemOverrides m_7343_() {
        return ItemOverrides.f_111734_;
    }
}
