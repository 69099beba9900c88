package com.renvorio.engineeredcomputation.multiblock.shapes;

import com.renvorio.engineeredcomputation.era.EraDriveGeometry;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A fixed multiblock layout written out by hand: subclasses build their {@link EraDriveGeometry}
 * once, from per-cell boxes in pixels (0 to 16 within a cell) and zones in pixels from the origin
 * cell.
 */
public abstract class GenericShape {

    private final EraDriveGeometry geometry;

    protected GenericShape(EraDriveGeometry geometry) {
        this.geometry = geometry;
    }

    /** The layout this shape describes. */
    public EraDriveGeometry geometry() {
        return geometry;
    }

    /** One box of a cell, in pixels local to that cell. */
    protected static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Block.m_49796_(x1, y1, z1, x2, y2, z2);
    }

    /** A cell made of several boxes; the first is separate so every cell has at least one. */
    protected static VoxelShape shape(VoxelShape first, VoxelShape... rest) {
        return Shapes.m_83124_(first, rest);
    }

    /** A zone in pixels measured from the origin cell, so it may run past 16 into other cells. */
    protected static AABB zone(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new AABB(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }
}
