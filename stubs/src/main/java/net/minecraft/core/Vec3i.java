// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** An immutable integer vector. */
public class Vec3i implements Comparable<Vec3i> {
    /** ZERO */
    public static final Vec3i f_123288_ = new Vec3i(0, 0, 0);

    /**
     * The coordinates are final in this stub, unlike the game's class, whose subclasses such as
     * its mutable block position can change them.
     */
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public int m_123341_() {
        return x;
    }

    /** getY */
    public int m_123342_() {
        return y;
    }

    /** getZ */
    public int m_123343_() {
        return z;
    }

    /** offset(dx, dy, dz) */
    public Vec3i m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(x + dx, y + dy, z + dz);
    }

    /** offset(Vec3i) */
    public Vec3i m_121955_(Vec3i other) {
        return m_7918_(other.m_123341_(), other.m_123342_(), other.m_123343_());
    }

    /** subtract */
    public Vec3i m_121996_(Vec3i other) {
        return m_7918_(-other.m_123341_(), -other.m_123342_(), -other.m_123343_());
    }

    /** distSqr */
    public double m_123331_(Vec3i other) {
        double dx = x - other.m_123341_();
        double dy = y - other.m_123342_();
        double dz = z - other.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }

    /** closerToCenterThan: whether the block centre is within distance of the position */
    public boolean m_203195_(Vec3 position, double distance) {
        double dx = x + 0.5 - position.f_82479_;
        double dy = y + 0.5 - position.f_82480_;
        double dz = z + 0.5 - position.f_82481_;
        return dx * dx + dy * dy + dz * dz < distance * distance;
    }

    @Override
    public int compareTo(Vec3i other) {
        if (y != other.m_123342_()) {
            return Integer.compare(y, other.m_123342_());
        }
        if (z != other.m_123343_()) {
            return Integer.compare(z, other.m_123343_());
        }
        return Integer.compare(x, other.m_123341_());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Vec3i vec && vec.m_123341_() == x && vec.m_123342_() == y && vec.m_123343_() == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        // Gives [x, y, z], unlike the game's class, which prints the form Vec3i{x=1, y=2, z=3}.
        return "[" + x + ", " + y + ", " + z + "]";
    }
}
