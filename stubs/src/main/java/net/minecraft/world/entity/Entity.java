// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Nameable;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Something in a level with a position and a facing; no physics. */
public abstract class Entity implements Nameable {
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private boolean shiftKeyDown;

    protected Entity(Level level) {
        this.level = level;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** position */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    /** getEyeHeight */
    public float m_20192_() {
        return 0;
    }

    /** getEyePosition */
    public Vec3 m_146892_() {
        return new Vec3(x, y + m_20192_(), z);
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** getDirection: the horizontal direction of the yaw (0 = south, 90 = west). */
    public Direction m_6350_() {
        int quarter = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return switch (quarter) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    /** distanceToSqr */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** setShiftKeyDown */
    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** isAlive */
    public boolean m_6084_() {
        return true;
    }

    /** playSound: sounds are not played in the stand-in. */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(getClass().getSimpleName());
    }
}
