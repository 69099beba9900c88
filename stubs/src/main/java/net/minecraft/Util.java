// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft;

public final class Util {
    private Util() {
    }

    /** getMillis: a monotonic millisecond clock */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }
}
