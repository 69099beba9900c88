// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.renderer.block.model;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.resources.ResourceLocation;

/**
 * A JSON block model. The stand-in reads no model elements (the renderer is not rebuilt), so it
 * bakes to a model without quads; Gson can still deserialize it from any JSON object.
 */
public class BlockModel implements UnbakedModel {
    public BlockModel() {
    }

    @Override
    public void m_5500_(Function<ResourceLocation, UnbakedModel> modelGetter) {
    }

    @Override
    public BakedModel m_7611_(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter,
                              ModelState state, ResourceLocation location) {
        return new SimpleBakedModel(List.of());
    }
}
