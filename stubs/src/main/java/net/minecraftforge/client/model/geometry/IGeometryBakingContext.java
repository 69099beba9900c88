// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.client.model.geometry;

import net.minecraft.client.renderer.block.model.ItemTransforms;

/** What a custom geometry may ask about the model being baked. */
public interface IGeometryBakingContext {
    ItemTransforms getTransforms();
}
