package com.renvorio.engineeredcomputation.multiblock.core;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Access to an assembled multiblock's placement in the world.
 *
 * <p>Positions in the multiblock are relative to the template's origin, in the
 * template's own coordinate system.
 */
public record MultiblockContext(
        Level level,
        BlockPos masterPos,
        Direction facing,
        MultiblockDefinition<?> definition,
        Runnable markDirty) {

    /**
     * Translates a position from the multiblock's coordinate system into an
     * absolute world position.
     */
    public BlockPos toAbsolute(BlockPos posInMultiblock) {
        // Adds the rotated template offset to the world origin. This is the inverse of
        // toTemplatePoint.
        return origin().m_121955_(MultiblockOrientation.toWorldOffset(posInMultiblock, facing));
    }

    /**
     * Translates a world point into the multiblock's coordinate system, keeping
     * its fractional part.
     */
    public Vec3 toTemplatePoint(Vec3 worldPoint) {
        // Moves the point relative to the origin corner, then rotates it back. Vec3 keeps the
        // fraction within the block.
        return MultiblockOrientation.toTemplatePoint(
                worldPoint.m_82546_(Vec3.m_82528_(origin())), facing);
    }

    /**
     * Uses the same formula as disassemble, so positions agree with those used when the multiblock
     * is removed.
     */
    private BlockPos origin() {
        // World position of the template origin, derived from the master's world
        // position and its offset inside the template.
        return masterPos.m_121996_(MultiblockOrientation.toWorldOffset(definition.masterPos(), facing));
    }

    /**
     * Mark the multiblock's data dirty so it is saved.
     */
    public void setChanged() {
        // Whether anything is saved depends entirely on the Runnable given at construction.
        markDirty.run();
    }
}
