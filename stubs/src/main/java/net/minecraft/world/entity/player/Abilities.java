// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    /** invulnerable */
    public boolean f_35934_;
    /** flying */
    public boolean f_35935_;
    /** mayfly */
    public boolean f_35936_;
    /** instabuild: creative; placing keeps the held stack, breaking drops nothing. */
    public boolean f_35937_;
    /** mayBuild */
    public boolean f_35938_ = true;
}
