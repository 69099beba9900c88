// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.server.packs.resources;

/** Called with the resource manager when resources (re)load. */
@FunctionalInterface
public interface ResourceManagerReloadListener {
    /** onResourceManagerReload */
    void m_6213_(ResourceManager manager);
}
