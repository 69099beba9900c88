// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.renderer;

/** A render layer; only its identity matters to the stand-in. */
public class RenderType {
    private static final RenderType SOLID = new RenderType();
    private static final RenderType GUI = new RenderType();
    private static final RenderType GUI_OVERLAY = new RenderType();

    protected RenderType() {
    }

    /** solid */
    public static RenderType m_110451_() {
        return SOLID;
    }

    /** A GUI layer. */
    public static RenderType m_269166_() {
        return GUI;
    }

    /** A GUI overlay layer. */
    public static RenderType m_286086_() {
        return GUI_OVERLAY;
    }
}
