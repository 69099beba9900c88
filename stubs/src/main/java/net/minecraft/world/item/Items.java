// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.item;

/**
 * The vanilla items the mod names. They are plain items; the host launcher registers them
 * (as minecraft:air and minecraft:barrier) together with the other vanilla content it needs.
 */
public final class Items {
    /** AIR: what an empty stack holds. */
    public static final Item f_41852_ = new Item(new Item.Properties());
    /** BARRIER */
    public static final Item f_42127_ = new Item(new Item.Properties());

    private Items() {
    }
}
