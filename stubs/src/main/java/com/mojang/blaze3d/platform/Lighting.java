// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package com.mojang.blaze3d.platform;

/** Lighting set-up for drawing; nothing is drawn, so it does nothing. */
public final class Lighting {
    private Lighting() {}

    /** Sets up GUI item lighting; no-op. */
    public static void m_84931_() {
    }
}
