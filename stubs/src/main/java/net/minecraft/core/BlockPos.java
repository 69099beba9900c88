// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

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

    @Override
    public BlockPos m_5484_(Direction direction, int distance) {
        return m_7918_(direction.m_122429_() * distance, direction.m_122430_() * distance, direction.m_122431_() * distance);
    }

    /** above */
    public BlockPos m_7494_() {
        return m_121945_(Direction.UP);
    }

    /** below */
    public BlockPos m_7495_() {
        return m_121945_(Direction.DOWN);
    }

    /** north */
    public BlockPos m_122012_() {
        return m_121945_(Direction.NORTH);
    }

    /** south */
    public BlockPos m_122019_() {
        return m_121945_(Direction.SOUTH);
    }

    /** west */
    public BlockPos m_122024_() {
        return m_121945_(Direction.WEST);
    }

    /** east */
    public BlockPos m_122029_() {
        return m_121945_(Direction.EAST);
    }

    /** immutable */
    public BlockPos m_7949_() {
        return this;
    }

    /** mutable */
    public MutableBlockPos m_122032_() {
        return new MutableBlockPos(m_123341_(), m_123342_(), m_123343_());
    }

    /** getCenter */
    public Vec3 m_252807_() {
        return Vec3.m_82512_(this);
    }

    /** betweenClosed: every position in the box, reusing one mutable position while iterating. */
    public static Iterable<BlockPos> m_121940_(BlockPos first, BlockPos second) {
        int minX = Math.min(first.m_123341_(), second.m_123341_());
        int minY = Math.min(first.m_123342_(), second.m_123342_());
        int minZ = Math.min(first.m_123343_(), second.m_123343_());
        int sizeX = Math.abs(first.m_123341_() - second.m_123341_()) + 1;
        int sizeY = Math.abs(first.m_123342_() - second.m_123342_()) + 1;
        int sizeZ = Math.abs(first.m_123343_() - second.m_123343_()) + 1;
        long total = (long) sizeX * sizeY * sizeZ;
        return () -> new Iterator<>() {
            private final MutableBlockPos cursor = new MutableBlockPos();
            private long index;

            @Override
            public boolean hasNext() {
                return index < total;
            }

            @Override
            public BlockPos next() {
                if (index >= total) {
                    throw new NoSuchElementException();
                }
                int x = (int) (index % sizeX);
                long rest = index / sizeX;
                int y = (int) (rest % sizeY);
                int z = (int) (rest / sizeY);
                index++;
                return cursor.m_122178_(minX + x, minY + y, minZ + z);
            }
        };
    }

    /** A position that can be moved in place. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        /** set(x, y, z) */
        public MutableBlockPos m_122178_(int x, int y, int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        /** set(vec) */
        public MutableBlockPos m_122190_(Vec3i vec) {
            return m_122178_(vec.m_123341_(), vec.m_123342_(), vec.m_123343_());
        }

        /** setWithOffset(vec, direction) */
        public MutableBlockPos m_122159_(Vec3i vec, Direction direction) {
            return m_122178_(vec.m_123341_() + direction.m_122429_(), vec.m_123342_() + direction.m_122430_(),
                    vec.m_123343_() + direction.m_122431_());
        }

        /** move(direction) */
        public MutableBlockPos m_122173_(Direction direction) {
            return m_122184_(direction.m_122429_(), direction.m_122430_(), direction.m_122431_());
        }

        /** move(dx, dy, dz) */
        public MutableBlockPos m_122184_(int dx, int dy, int dz) {
            return m_122178_(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) {
            return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(this);
        }
    }
}
