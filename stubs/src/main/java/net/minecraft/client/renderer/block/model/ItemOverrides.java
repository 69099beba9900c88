// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.renderer.block.model;

/** Item model overrides; the stand-in only has the empty set. */
public class ItemOverrides {
    public static final ItemOverrides f_111734_ = new ItemOverrides();

    protected ItemOverrides() {
    }
}
