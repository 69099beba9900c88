// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import java.util.List;

/** A shape held as a list of boxes (not voxelised, not merged). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** toAabbs */
    public List<AABB> m_83299_() {
        return boxes;
    }

    /** isEmpty */
    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    /** bounds: the box around every box */
    public AABB m_83215_() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        for (AABB box : boxes) {
            minX = Math.min(minX, box.f_82288_);
            minY = Math.min(minY, box.f_82289_);
            minZ = Math.min(minZ, box.f_82290_);
            maxX = Math.max(maxX, box.f_82291_);
            maxY = Math.max(maxY, box.f_82292_);
            maxZ = Math.max(maxZ, box.f_82293_);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** move(x, y, z) */
    public VoxelShape m_83216_(double x, double y, double z) {
        return new VoxelShape(boxes.stream().map(box -> box.m_82386_(x, y, z)).toList());
    }

    /** optimize: the stand-in's shapes are already plain lists */
    public VoxelShape m_83296_() {
        return this;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
