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

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
