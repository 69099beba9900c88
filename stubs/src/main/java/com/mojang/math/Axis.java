// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: gives the quaternion turning about it. */
@FunctionalInterface
public interface Axis {
    /** XP */
    Axis f_252529_ = angle -> new Quaternionf().rotationX(angle);
    /** YP */
    Axis f_252436_ = angle -> new Quaternionf().rotationY(angle);

    /** rotation(radians) */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_((float) Math.toRadians(degrees));
    }
}
