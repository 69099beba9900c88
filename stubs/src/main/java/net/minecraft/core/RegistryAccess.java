// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.core;

/** Access to the registries of a world; the stand-in's registries are global, so this carries nothing. */
public interface RegistryAccess {
    /** The one (empty) registry access the stand-in hands out. */
    static RegistryAccess m_206197_() {
        return Empty.INSTANCE;
    }

    final class Empty {
        private static final RegistryAccess INSTANCE = new RegistryAccess() {
        };

        private Empty() {
        }
    }
}
