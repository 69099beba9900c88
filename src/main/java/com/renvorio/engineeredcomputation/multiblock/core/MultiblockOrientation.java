package com.renvorio.engineeredcomputation.multiblock.core;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Orientation math for multiblocks whose master block faces horizontally.
 *
 * <p>Template offsets are authored as if the master faces <b>north</b>. Everything here answers
 * one of two questions: where does a template-space thing (offset, hit point, side) sit in the
 * world given a facing, or what does a world-space thing (right-click point, side) read as in
 * template space. Vertical axis never transforms.
 */
public final class MultiblockOrientation {
    private MultiblockOrientation() {
    }

    /**
     * North is the authoring facing, so it maps to no rotation. UP and DOWN also fall to the
     * default and never rotate.
     */
    public static Rotation rotationFor(Direction facing) {
        return switch (facing) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /** Template-space block offset -> world-space offset from the master. */
    public static BlockPos toWorldOffset(BlockPos templatePos, Direction facing) {
        // Must stay in step with toTemplatePoint, toTemplateSide and rotateShape, which undo or
        // repeat this same rotation by hand.
        StructurePlaceSettings settings = new StructurePlaceSettings().m_74379_(rotationFor(facing));
        return StructureTemplate.m_74563_(settings, templatePos);
    }

    /**
     * World-space point relative to the master block's min corner -> the same point in template
     * space. The inverse mapping of the rotation applied to a 1x1x1 cell by
     * {@link #toWorldOffset}.
     */
    public static Vec3 toTemplatePoint(Vec3 worldOffset, Direction facing) {
        double x = worldOffset.f_82479_, y = worldOffset.f_82480_, z = worldOffset.f_82481_;
        return switch (facing) {
            // The 1 - terms assume a unit cell measured from the min corner. Example: facing EAST,
            // world (x=1, z=0) reads as template (0, y, 0), the north-west corner.
            case EAST -> new Vec3(z, y, 1 - x); // template east = world south
            case SOUTH -> new Vec3(1 - x, y, 1 - z);
            case WEST -> new Vec3(1 - z, y, x);
            default -> worldOffset;
        };
    }

    /** World-space face hit (eg. the side a block was clicked on) -> the same face in template space. */
    public static Direction toTemplateSide(Direction worldSide, Direction facing) {
        // This is the inverse of rotationFor. EAST undoes CLOCKWISE_90 with COUNTERCLOCKWISE_90,
        // and 180 is its own inverse. Example: facing EAST, world SOUTH reads as template EAST.
        Rotation back = switch (facing) {
            case EAST -> Rotation.COUNTERCLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.CLOCKWISE_90;
            default -> Rotation.NONE;
        };
        return back.m_55954_(worldSide);
    }

    /** Rotate a template-space shape (authored facing north) to {@code facing}. */
    public static VoxelShape rotateShape(VoxelShape north, Direction facing) {
        // North returns the same shape instance; every other facing builds a new shape.
        if (facing == Direction.NORTH) return north;
        VoxelShape result = Shapes.m_83040_();
        for (AABB box : north.m_83299_()) {
            AABB rotated = switch (facing) {
                // Template (x, z) maps to world (1 - z, x), so min and max trade places on the
                // flipped axis. Example: a west slab (x 0..0.25, z 0..1) becomes a north slab (x
                // 0..1, z 0..0.25).
                case EAST -> new AABB(1 - box.f_82293_, box.f_82289_, box.f_82288_, 1 - box.f_82290_, box.f_82292_, box.f_82291_);
                case SOUTH -> new AABB(1 - box.f_82291_, box.f_82289_, 1 - box.f_82293_, 1 - box.f_82288_, box.f_82292_, 1 - box.f_82290_);
                case WEST -> new AABB(box.f_82290_, box.f_82289_, 1 - box.f_82291_, box.f_82293_, box.f_82292_, 1 - box.f_82288_);
                default -> box;
            };
            // Boxes are unioned one at a time; an empty input shape yields the empty shape.
            result = Shapes.m_83110_(result, Shapes.m_83064_(rotated));
        }
        return result;
    }
}
