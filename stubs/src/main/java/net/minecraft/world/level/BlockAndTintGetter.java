// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level;

/** A block getter that can also answer colour questions (none in the stand-in). */
public interface BlockAndTintGetter extends BlockGetter {
}
