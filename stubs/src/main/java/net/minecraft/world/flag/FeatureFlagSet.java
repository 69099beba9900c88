// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.flag;

/** The enabled experimental features; the stand-in has none, and every item is enabled. */
public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {
    }

    /** of(): the empty set. */
    public static FeatureFlagSet m_246902_() {
        return EMPTY;
    }
}
