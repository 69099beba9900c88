// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.resources.model;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

/** A model before baking. */
public interface UnbakedModel {
    /** Resolves parent models through the getter. */
    void m_5500_(Function<ResourceLocation, UnbakedModel> modelGetter);

    /** Bakes the model. */
    BakedModel m_7611_(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter,
                       ModelState state, ResourceLocation location);
}
