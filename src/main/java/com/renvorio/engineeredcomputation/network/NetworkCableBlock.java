/*
 * Implements a cable whose six boolean properties record whether a network member lies on each
 * side. Placement and neighbor updates recompute those flags through connectsTo. The collision
 * shape is read from a table built once, indexed by a bitmask of the flags. Every cable returns
 * the same shared NetworkMember whatever the side, and placing or removing a cable tells
 * StorageNetwork that topology changed.
 */
package com.renvorio.engineeredcomputation.network;

import com.renvorio.engineeredcomputation.adapter.DataAdapterBlock;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The bare cable. Nothing here is a tube: connectivity is to storage networks only, and arms
 * are per network member rather than per network.
 */
public class NetworkCableBlock extends Block implements NetworkMemberBlock {

    /** One boolean per direction: is there a member over there. */
    public static final Map<Direction, BooleanProperty> CONNECTIONS = PipeBlock.f_55154_;

    /** Shared by every cable block. */
    public static final NetworkMember NETWORK_MEMBER = new NetworkMember() {};

    /** The core: what is left when there is nothing to connect to. */
    private static final double MIN = 6, MAX = 10;

    /** Indexed by the {@link #CONNECTIONS} bitmask. */
    private static final VoxelShape[] SHAPES = new VoxelShape[64];

    static {
        // There are 64 entries, one per subset of the six directions. For example, index 5 has
        // bits 0 and 2 set (DOWN and NORTH by ordinal), giving the core plus its down and north
        // arms.
        for (int i = 0; i < SHAPES.length; i++) {
            // Box coordinates are in sixteenths of a block, so the core is the 4-pixel cube from 6
            // to 10 on every axis.
            VoxelShape shape = Block.m_49796_(MIN, MIN, MIN, MAX, MAX, MAX);
            for (Direction direction : Direction.values()) {
                // Each direction uses bit 1 << ordinal, the same encoding shapeIndex applies to a
                // state.
                if ((i & 1 << direction.ordinal()) != 0) shape = Shapes.m_83110_(shape, arm(direction));
            }
            SHAPES[i] = shape;
        }
    }

    public NetworkCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state starts with every side unconnected. Real values are filled in at
        // placement and on neighbor changes.
        BlockState state = f_49792_.m_61090_();
        for (BooleanProperty connection : CONNECTIONS.values()) state = state.m_61124_(connection, false);
        m_49959_(state);
    }

    @Override
    public @Nullable NetworkMember getNetworkMember(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        // The member is the same shared instance for every position and side, so a cable joins
        // networks from all directions.
        return NETWORK_MEMBER;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        CONNECTIONS.values().forEach(property -> builder.m_61104_(property));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = m_49966_();
        for (Direction direction : Direction.values()) {
            // Each flag is decided from the block one step away in that direction.
            state = state.m_61124_(CONNECTIONS.get(direction),
                    connectsTo(context.m_43725_(), context.m_8083_().m_121945_(direction), direction));
        }
        return state;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // connectsTo needs a full Level. With any other accessor, the state is left unchanged
        // rather than recomputed.
        if (level instanceof Level full) {
            return state.m_61124_(CONNECTIONS.get(direction), connectsTo(full, neighborPos, direction));
        }
        return state;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[shapeIndex(state)];
    }

    private static boolean connectsTo(Level level, BlockPos neighbor, Direction towards) {
        // A data adapter connects only when its facing matches the direction towards it.
        BlockState state = level.m_8055_(neighbor);
        // The adapter check comes before the generic lookup, so an adapter facing any other way
        // stays unconnected.
        if (state.m_60734_() instanceof DataAdapterBlock) {
            return state.m_61143_(DataAdapterBlock.f_52588_) == towards;
        }
        // The neighbor is queried on its side facing back toward this cable, which is the opposite
        // of the direction towards it.
        return NetworkMemberBlock.at(level, neighbor, towards.m_122424_()) != null;
    }

    private static int shapeIndex(BlockState state) {
        int index = 0;
        for (Map.Entry<Direction, BooleanProperty> connection : CONNECTIONS.entrySet()) {
            // The order the map is walked in does not matter, because bits are combined with OR.
            if (state.m_61143_(connection.getValue())) index |= 1 << connection.getKey().ordinal();
        }
        return index;
    }

    private static VoxelShape arm(Direction direction) {
        return switch (direction) {
            // Each arm runs from the core out to the block face along one axis. For example, DOWN
            // covers y 0 to 6 within the core's x and z span.
            case DOWN -> Block.m_49796_(MIN, 0, MIN, MAX, MIN, MAX);
            case UP -> Block.m_49796_(MIN, MAX, MIN, MAX, 16, MAX);
            case NORTH -> Block.m_49796_(MIN, MIN, 0, MAX, MAX, MIN);
            case SOUTH -> Block.m_49796_(MIN, MIN, MAX, MAX, MAX, 16);
            case WEST -> Block.m_49796_(0, MIN, MIN, MIN, MAX, MAX);
            case EAST -> Block.m_49796_(MAX, MIN, MIN, 16, MAX, MAX);
        };
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // Only a change of block type counts, not a change of connection state, which avoids
        // network rebuilds on every neighbor update.
        if (!oldState.m_60713_(state.m_60734_())) StorageNetwork.changed(level);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The network is notified before super removes the block.
        if (!state.m_60713_(newState.m_60734_())) StorageNetwork.changed(level);
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
