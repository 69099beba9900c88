// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.renderer;

/** Render layers over the block atlas. */
public final class Sheets {
    private static final RenderType BLOCK_SHEET = new RenderType() {};
    private static final RenderType OTHER_BLOCK_SHEET = new RenderType() {};

    private Sheets() {}

    public static RenderType m_110790_() {
        return BLOCK_SHEET;
    }

    public static RenderType m_110792_() {
        return OTHER_BLOCK_SHEET;
    }
}
