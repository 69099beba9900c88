// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.renderer.block.model;

/** Display transforms of an item model; the stand-in only has the identity set. */
public class ItemTransforms {
    public static final ItemTransforms f_111786_ = new ItemTransforms();

    protected ItemTransforms() {
    }
}
