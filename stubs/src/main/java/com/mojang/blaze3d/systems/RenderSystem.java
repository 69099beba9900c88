// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package com.mojang.blaze3d.systems;

/** Render state switches; nothing is rendered, so they do nothing. */
public final class RenderSystem {
    private RenderSystem() {}

    public static void disableCull() {
    }

    public static void enableCull() {
    }
}
