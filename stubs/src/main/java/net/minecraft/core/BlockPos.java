// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import java.util.List;

/** An immutable block position. */
public class BlockPos extends Vec3i {
    /** ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    /** CODEC: a list of three ints. */
    public static final Codec<BlockPos> f_121852_ = Codec.INT.listOf().comapFlatMap(
            values -> values.size() == 3 ? DataResult.success(new BlockPos(values.get(0), values.get(1), values.get(2)))
                    : DataResult.error(() -> "A block position needs 3 ints, not " + values),
            pos -> List.of(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));

    private static final int PACKED_XZ_BITS = 26;
    private static final int PACKED_Y_BITS = 12;
    private static final long MASK_XZ = (1L << PACKED_XZ_BITS) - 1L;
    private static final long MASK_Y = (1L << PACKED_Y_BITS) - 1L;
    private static final int Z_OFFSET = PACKED_Y_BITS;
    private static final int X_OFFSET = PACKED_Y_BITS + PACKED_XZ_BITS;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i vec) {
        this(vec.m_123341_(), vec.m_123342_(), vec.m_123343_());
    }

    /** of(packed) */
    public static BlockPos m_122022_(long packed) {
        return new BlockPos((int) (packed >> X_OFFSET), (int) (packed << (64 - PACKED_Y_BITS) >> (64 - PACKED_Y_BITS)),
                (int) (packed << (64 - Z_OFFSET - PACKED_XZ_BITS) >> (64 - PACKED_XZ_BITS)));
    }

    /** asLong(x, y, z) */
    public static long m_121882_(int x, int y, int z) {
        return ((x & MASK_XZ) << X_OFFSET) | ((z & MASK_XZ) << Z_OFFSET) | (y & MASK_Y);
    }

    /** asLong */
    public long m_121878_() {
        return m_121882_(m_123341_(), m_123342_(), m_123343_());
    }

    /** containing(x, y, z) */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    /** containing(position) */
    public static BlockPos m_274446_(Vec3 position) {
        return m_274561_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    @Override
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    @Override
    public BlockPos m_121955_(Vec3i other) {
        return m_7918_(other.m_123341_(), other.m_123342_(), other.m_123343_());
    }

    @Override
    public BlockPos m_121996_(Vec3i other) {
        return m_7918_(-other.m_123341_(), -other.m_123342_(), -other.m_123343_());
    }

    /** relative(direction) */
    public BlockPos m_121945_(Direction direction) {
        return m_7918_(direction.m_122429_(), direction.m_122430_(), direction.m_122431_());
    }

    /** below */
    public BlockPos m_7495_() {
        return m_121945_(Direction.DOWN);
    }

    /** immutable */
    public BlockPos m_7949_() {
        return this;
    }
}
