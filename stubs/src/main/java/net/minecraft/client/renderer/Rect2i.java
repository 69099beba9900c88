// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.renderer;

/** A rectangle in GUI pixels. */
public class Rect2i {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Rect2i(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** getX */
    public int m_110085_() {
        return x;
    }

    /** getY */
    public int m_110086_() {
        return y;
    }

    /** contains: whether the point lies within, right and bottom edges excluded. */
    public boolean m_110087_(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }
}
