// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world;

public interface ContainerListener {
    /** containerChanged */
    void m_5757_(Container container);
}
