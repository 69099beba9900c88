// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** sin */
    public static float m_14031_(float value) {
        return (float) Math.sin(value);
    }

    /** cos */
    public static float m_14089_(float value) {
        return (float) Math.cos(value);
    }

    /** sqrt */
    public static float m_14116_(float value) {
        return (float) Math.sqrt(value);
    }

    /** floor(float) */
    public static int m_14143_(float value) {
        return (int) Math.floor(value);
    }

    /** floor(double) */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    /** ceil(float) */
    public static int m_14167_(float value) {
        return (int) Math.ceil(value);
    }

    /** clamp(int) */
    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** clamp(float) */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(double) */
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** lerp(delta, start, end) */
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
