// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import java.util.ArrayList;
import java.util.List;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    /** empty */
    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    /** block: the full cube */
    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    /** create(box) */
    public static VoxelShape m_83064_(AABB box) {
        return new VoxelShape(List.of(box));
    }

    /** or(first, second) */
    public static VoxelShape m_83110_(VoxelShape first, VoxelShape second) {
        if (first.m_83281_()) {
            return second;
        }
        if (second.m_83281_()) {
            return first;
        }
        List<AABB> boxes = new ArrayList<>(first.m_83299_());
        boxes.addAll(second.m_83299_());
        return new VoxelShape(boxes);
    }

    /** or(first, rest...) */
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... rest) {
        VoxelShape result = first;
        for (VoxelShape shape : rest) {
            result = m_83110_(result, shape);
        }
        return result;
    }
}
