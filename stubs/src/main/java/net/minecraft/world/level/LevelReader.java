// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;

/** Read access to a level. */
public interface LevelReader extends BlockAndTintGetter {
    boolean m_5776_();

    RegistryAccess m_9598_();
}
