// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.phys.shapes;

/** Who is asking for a shape (the stand-in has no colliding entities, so it carries nothing). */
public interface CollisionContext {
}
