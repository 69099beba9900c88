package com.renvorio.engineeredcomputation.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A block carrying a network member, resolved by {@link #at}.
 */
public interface NetworkMemberBlock {

    /**
     * The member this block exposes, optionally towards the given side, or {@code null} if
     * none.
     */
    @Nullable
    NetworkMember getNetworkMember(Level level, BlockPos pos, BlockState state, @Nullable Direction from);

    /**
     * The member at the position, or {@code null} if the block exposes none.
     */
    @Nullable
    static NetworkMember at(final Level level, final BlockPos pos, @Nullable final Direction from) {
        final BlockState state = level.m_8055_(pos);
        // A block not implementing NetworkMemberBlock yields null, and so does a member block
        // exposing nothing towards from. Callers cannot tell the two cases apart.
        return state.m_60734_() instanceof NetworkMemberBlock member
                ? member.getNetworkMember(level, pos, state, from)
                : null;
    }

}
