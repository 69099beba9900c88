// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** No overlay: u 0, v 10, packed as the game packs it. */
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {}
}
