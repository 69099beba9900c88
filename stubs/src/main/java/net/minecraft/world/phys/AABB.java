// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

import java.util.Optional;

/** An axis-aligned box (f_82288_..f_82290_ = min x/y/z, f_82291_..f_82293_ = max x/y/z). */
public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    /** The unit box of a block. */
    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    public AABB(Vec3 first, Vec3 second) {
        this(first.f_82479_, first.f_82480_, first.f_82481_, second.f_82479_, second.f_82480_, second.f_82481_);
    }

    /** inflate(x, y, z) */
    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    /** inflate(amount) */
    public AABB m_82400_(double amount) {
        return m_82377_(amount, amount, amount);
    }

    /** deflate(amount) */
    public AABB m_82406_(double amount) {
        return m_82400_(-amount);
    }

    /** move(x, y, z) */
    public AABB m_82386_(double x, double y, double z) {
        return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    /** intersects(box) */
    public boolean m_82381_(AABB other) {
        return f_82288_ < other.f_82291_ && f_82291_ > other.f_82288_ && f_82289_ < other.f_82292_
                && f_82292_ > other.f_82289_ && f_82290_ < other.f_82293_ && f_82293_ > other.f_82290_;
    }

    /** contains(x, y, z): min inclusive, max exclusive */
    public boolean m_82393_(double x, double y, double z) {
        return x >= f_82288_ && x < f_82291_ && y >= f_82289_ && y < f_82292_ && z >= f_82290_ && z < f_82293_;
    }

    /** contains(point) */
    public boolean m_82390_(Vec3 point) {
        return m_82393_(point.f_82479_, point.f_82480_, point.f_82481_);
    }

    /** clip: where the segment from..to first enters the box, if it does */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        double[] near = {0.0};
        double[] far = {1.0};
        if (!slab(from.f_82479_, dx, f_82288_, f_82291_, near, far)
                || !slab(from.f_82480_, dy, f_82289_, f_82292_, near, far)
                || !slab(from.f_82481_, dz, f_82290_, f_82293_, near, far)) {
            return Optional.empty();
        }
        if (near[0] <= 0.0 && m_82390_(from)) {
            // A segment starting inside enters nowhere.
            return Optional.empty();
        }
        // A segment that only reaches a face at its end still counts as a hit here, unlike the
        // game's clip, which needs the entry point strictly before the end. For example, (-1, 0.5,
        // 0.5) to (0, 0.5, 0.5) against the unit box gives t = 1 and returns (0, 0.5, 0.5).
        double t = near[0];
        return Optional.of(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t));
    }

    private static boolean slab(double start, double delta, double min, double max, double[] near, double[] far) {
        if (Math.abs(delta) < 1.0E-12) {
            return start >= min && start <= max;
        }
        double t1 = (min - start) / delta;
        double t2 = (max - start) / delta;
        near[0] = Math.max(near[0], Math.min(t1, t2));
        far[0] = Math.min(far[0], Math.max(t1, t2));
        return near[0] <= far[0];
    }

    @Override
    public boolean equals(Object other) {
        // Compares with ==, so 0.0 and -0.0 match and a box holding NaN never equals even itself,
        // unlike the game's AABB, which compares each bound with Double.compare.
        return other instanceof AABB box && box.f_82288_ == f_82288_ && box.f_82289_ == f_82289_ && box.f_82290_ == f_82290_
                && box.f_82291_ == f_82291_ && box.f_82292_ == f_82292_ && box.f_82293_ == f_82293_;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_);
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
