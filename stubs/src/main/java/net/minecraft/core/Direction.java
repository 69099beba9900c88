// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

import java.util.Iterator;
import java.util.List;

/** The six block faces, in the game's order (the ordinal is the 3D data value). */
public enum Direction implements StringRepresentable {
    DOWN(1, "down", Axis.Y, new Vec3i(0, -1, 0)),
    UP(0, "up", Axis.Y, new Vec3i(0, 1, 0)),
    NORTH(3, "north", Axis.Z, new Vec3i(0, 0, -1)),
    SOUTH(2, "south", Axis.Z, new Vec3i(0, 0, 1)),
    WEST(5, "west", Axis.X, new Vec3i(-1, 0, 0)),
    EAST(4, "east", Axis.X, new Vec3i(1, 0, 0));

    private final int oppositeIndex;
    private final String name;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int oppositeIndex, String name, Axis axis, Vec3i normal) {
        this.oppositeIndex = oppositeIndex;
        this.name = name;
        this.axis = axis;
        this.normal = normal;
    }

    /** get3DDataValue */
    public int m_122411_() {
        return ordinal();
    }

    /** getOpposite */
    public Direction m_122424_() {
        return values()[oppositeIndex];
    }

    /** getAxis */
    public Axis m_122434_() {
        return axis;
    }

    /** getStepX */
    public int m_122429_() {
        return normal.m_123341_();
    }

    /** getStepY */
    public int m_122430_() {
        return normal.m_123342_();
    }

    /** getStepZ */
    public int m_122431_() {
        return normal.m_123343_();
    }

    /** getClockWise (seen from above) */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** toYRot: south 0, west 90, north 180, east 270 */
    public float m_122435_() {
        return switch (this) {
            case SOUTH -> 0F;
            case WEST -> 90F;
            case NORTH -> 180F;
            case EAST -> 270F;
            // UP and DOWN give 0 here, while Minecraft computes (horizontal index & 3) * 90 with
            // index -1 for both, so it returns 270 for them.
            default -> 0F;
        };
    }

    /** getSerializedName */
    @Override
    public String m_7912_() {
        return name;
    }

    /** fromAxisAndDirection */
    public static Direction m_122387_(Axis axis, AxisDirection direction) {
        return switch (axis) {
            case X -> direction == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> direction == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> direction == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }

    /** getNearest(x, y, z): the direction whose normal is closest to the vector. */
    public static Direction m_122366_(double x, double y, double z) {
        return m_122372_((float) x, (float) y, (float) z);
    }

    /** getNearest(x, y, z) */
    public static Direction m_122372_(float x, float y, float z) {
        Direction best = NORTH;
        float bestDot = Float.MIN_VALUE;
        for (Direction direction : values()) {
            float dot = x * direction.normal.m_123341_() + y * direction.normal.m_123342_() + z * direction.normal.m_123343_();
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis implements StringRepresentable {
        X("x"),
        Y("y"),
        Z("z");

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        @Override
        public String m_7912_() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum AxisDirection {
        POSITIVE,
        NEGATIVE
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = List.of(faces);
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
