/*
 * Implements a horizontally facing block that joins networks as a bridge member. Its power cost is
 * read from config on each request. It takes part only through the two horizontal sides on the
 * axis one clockwise turn from its facing, and on placement it faces back toward the player.
 * Placing or replacing it with another block notifies StorageNetwork.
 */
package com.renvorio.engineeredcomputation.network;

import com.renvorio.engineeredcomputation.ECConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * Links a network to an adjacent network.
 *
 * <p>It only connects along the horizontal axis perpendicular to its facing, and its power cost
 * comes from the {@code storageBridge} config entry.
 */
public class StorageBridgeBlock extends HorizontalDirectionalBlock implements NetworkMemberBlock {

    public static final NetworkMember NETWORK_MEMBER = new NetworkMember() {
        @Override
        public boolean isBridge() {
            return true;
        }

        @Override
        public int powerCost(Level level, BlockPos pos) {
            return ECConfig.cost("storageBridge");
        }
    };

    public StorageBridgeBlock(Properties properties) {
        super(properties);
        // The default state faces north, so an unplaced state connects east and west.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    public @Nullable NetworkMember getNetworkMember(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        // Returning null on other sides hides the bridge from traversals that arrive through its
        // front, back, top or bottom.
        return connectsOn(state, side) ? NETWORK_MEMBER : null;
    }

    /**
     * Whether this bridge participates through {@code side}, with {@code null} standing for a
     * traversal that is handed no direction.
     */
    public static boolean connectsOn(BlockState state, @Nullable Direction side) {
        // Example: facing NORTH, the clockwise direction is EAST, on axis X, so EAST and WEST
        // connect, while NORTH, SOUTH, UP and DOWN do not. A null side is always accepted.
        return side == null || side.m_122434_() == state.m_61143_(f_54117_).m_122427_().m_122434_();
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public @Nullable BlockState m_5573_(BlockPlaceContext context) {
        // The bridge faces opposite the player's horizontal direction. A player looking north
        // places it facing south, so it links east and west.
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // Network notification happens only when a different block arrives, after super has
        // handled placement.
        if (!oldState.m_60713_(state.m_60734_())) StorageNetwork.changed(level);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Notification comes before super on removal, and only when the block type actually
        // changes.
        if (!state.m_60713_(newState.m_60734_())) StorageNetwork.changed(level);
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
