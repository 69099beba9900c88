// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.phys.shapes;

/** Who is asking for a shape; the stand-in has no entities that collide. */
public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    /** empty */
    static CollisionContext m_82749_() {
        return EMPTY;
    }
}
