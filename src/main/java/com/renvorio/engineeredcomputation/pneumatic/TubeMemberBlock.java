package com.renvorio.engineeredcomputation.pneumatic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Implemented by blocks that are members of the tube network —
 * {@link TubeNetwork} scans for them, and a link needs both neighbouring
 * blocks to report a member toward each other.
 */
public interface TubeMemberBlock {
    /**
     * The role of the blockstate's cell in the network, or null if it does not
     * connect toward the given face (side null asks about the cell itself).
     */
    @Nullable
    TubeMember getTubeMember(Level level, BlockPos pos, BlockState state, @Nullable Direction side);

    /** The member role of the block at pos from the side face. */
    @Nullable
    static TubeMember at(Level level, BlockPos pos, @Nullable Direction side) {
        // Blocks that do not implement TubeMemberBlock give null, so they never join a network.
        // side is passed on unchanged.
        BlockState state = level.m_8055_(pos);
        return state.m_60734_() instanceof TubeMemberBlock block
                ? block.getTubeMember(level, pos, state, side) : null;
    }
}
