// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.phys;

/** What a ray hit. */
public abstract class HitResult {
    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) {
        this.f_82445_ = location;
    }

    /** getLocation */
    public Vec3 m_82450_() {
        return f_82445_;
    }
}
