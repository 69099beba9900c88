// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.resources.model;

import com.mojang.math.Transformation;

/** A model's rotation while baking. */
public interface ModelState {
    /** The rotation. */
    Transformation m_6189_();
}
