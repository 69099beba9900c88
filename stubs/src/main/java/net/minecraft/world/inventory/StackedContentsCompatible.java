// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.StackedContents;

public interface StackedContentsCompatible {
    /** fillStackedContents */
    void m_5809_(StackedContents contents);
}
