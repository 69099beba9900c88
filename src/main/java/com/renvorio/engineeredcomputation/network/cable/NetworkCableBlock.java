/*
 * A storage-network cable whose block state holds one boolean connection flag per direction. On
 * placement each flag is set by connectsTo, and on each neighbour update rejoin recomputes that
 * side, also honouring a cut stored in the ConnectorBlockEntity. Outlines for all 64 flag
 * combinations are built once into SHAPES, looked up by shapeIndex, and ConnectorPorts adds caps.
 * Placing a cable where a different block stood, removing it for a different block, or a connector
 * change calls StorageNetwork.changed.
 */
package com.renvorio.engineeredcomputation.network.cable;

import com.mojang.serialization.MapCodec;
import com.renvorio.engineeredcomputation.adapter.DataAdapterBlock;
import com.renvorio.engineeredcomputation.connector.ConnectorBlockEntity;
import com.renvorio.engineeredcomputation.connector.ConnectorPorts;
import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.registration.ECCables;
import com.renvorio.engineeredcomputation.registration.ECCapabilities;
import com.renvorio.engineeredcomputation.remote.RemoteLinkBlock;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The wiring of the storage network: a core in the middle and an arm to every neighbour
 * that joins the network.
 */
public class NetworkCableBlock extends Block implements EntityBlock, ConnectorPorts.Connector {
    public static final MapCodec<NetworkCableBlock> CODEC = simpleCodec(NetworkCableBlock::new);

    /**
     * Reuses the vanilla pipe direction-to-property map, so the six flags have the standard
     * direction names.
     */
    public static final Map<Direction, BooleanProperty> CONNECTIONS = PipeBlock.PROPERTY_BY_DIRECTION;

    public static final NetworkMember NETWORK_MEMBER = new NetworkMember() {};

    /**
     * In 16ths of a block: the core is the cube from 6 to 10 on each axis, and arms run from the
     * core's face to the block's edge.
     */
    private static final double MIN = 6, MAX = 10;
    /**
     * 64 is 2 to the 6th, one slot per combination of the six flags.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[64];
    // A thin cap at each arm's tip, indexed by direction ordinal.
    private static final VoxelShape[] CAPS = {
            Block.box(5.5, 5, 5.5, 10.5, 6, 10.5),    // down
            Block.box(5.5, 10, 5.5, 10.5, 11, 10.5),  // up
            Block.box(5.5, 5.5, 5, 10.5, 10.5, 6),    // north
            Block.box(5.5, 5.5, 10, 10.5, 10.5, 11),  // south
            Block.box(5, 5.5, 5.5, 6, 10.5, 10.5),    // west
            Block.box(10, 5.5, 5.5, 11, 10.5, 10.5),  // east
    };

    static {
        // Bit n of i stands for the direction with ordinal n; for example i = 3 sets bits 0 and 1,
        // giving the core plus the down and up arms.
        for (int i = 0; i < SHAPES.length; i++) {
            VoxelShape shape = Block.box(MIN, MIN, MIN, MAX, MAX, MAX);
            for (Direction direction : Direction.values()) {
                if ((i & (1 << direction.ordinal())) != 0) {
                    shape = Shapes.or(shape, arm(direction));
                }
            }
            SHAPES[i] = shape;
        }
    }

    public NetworkCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every flag starts false, so the default state is an unconnected core.
        BlockState initial = this.stateDefinition.any();
        for (BooleanProperty connected : CONNECTIONS.values()) {
            initial = initial.setValue(connected, false);
        }
        registerDefaultState(initial);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        CONNECTIONS.values().forEach(builder::add);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Each side is decided from the neighbour present at placement time.
        BlockState state = defaultBlockState();
        for (Direction direction : Direction.values()) {
            state = state.setValue(CONNECTIONS.get(direction),
                    connectsTo(context.getLevel(), context.getClickedPos().relative(direction), direction));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction side, BlockState other, LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        // rejoin needs a full Level, so other accessors, such as those used during world
        // generation, get the state back unchanged.
        return level instanceof Level real ? rejoin(real, state, pos, side) : state;
    }

    @Override
    public BlockState rejoin(Level level, BlockState state, BlockPos pos, Direction side) {
        // The neighbour check runs first, and its result is passed to forgetCut before the cut is
        // read. The side is joined only if the neighbour connects and that side is not cut.
        boolean neighbourConnects = connectsTo(level, pos.relative(side), side);
        ConnectorPorts.forgetCut(level, pos, side, neighbourConnects);
        return state.setValue(CONNECTIONS.get(side), !ConnectorBlockEntity.isCut(level, pos, side) && neighbourConnects);
    }

    @Override
    public boolean isJoined(BlockState state, Direction side) {
        return state.getValue(CONNECTIONS.get(side));
    }

    @Override
    public VoxelShape armShape(BlockState state, Direction side) {
        return arm(side);
    }

    @Override
    public VoxelShape capShape(Direction side) {
        // The rows of CAPS are ordered down, up, north, south, west, east, which matches Direction
        // ordinals.
        return CAPS[side.ordinal()];
    }

    @Override
    public void networkChanged(Level level) {
        StorageNetwork.changed(level);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ConnectorBlockEntity(ECCables.CABLE_ENTITY.get(), pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The precomputed outline for this flag combination, with caps added by ConnectorPorts.
        return ConnectorPorts.withCaps(SHAPES[shapeIndex(state)], level, pos, this);
    }

    /** Adapters and remote links join only when facing the cable; anything else joins if it has the network-member capability. */
    private static boolean connectsTo(Level level, BlockPos pos, Direction side) {
        BlockState neighbour = level.getBlockState(pos);
        if (neighbour.getBlock() instanceof DataAdapterBlock
                || neighbour.getBlock() instanceof RemoteLinkBlock) {
            // These blocks join only when their FACING equals the side the cable looks out of; for
            // example, an adapter east of the cable must face east.
            return neighbour.getValue(DirectionalBlock.FACING) == side;
        }
        // The capability is queried on the neighbour's face that touches this cable, hence the
        // opposite direction.
        return level.getCapability(
                ECCapabilities.NETWORK_MEMBER, pos, side.getOpposite()) != null;
    }

    private static int shapeIndex(BlockState state) {
        // Sets bit n for each joined side, where n is the direction ordinal; for example north (2)
        // and east (5) give 4 + 32 = 36.
        int index = 0;
        for (Map.Entry<Direction, BooleanProperty> entry : CONNECTIONS.entrySet()) {
            if (state.getValue(entry.getValue())) {
                index |= 1 << entry.getKey().ordinal();
            }
        }
        return index;
    }

    private static VoxelShape arm(Direction direction) {
        return switch (direction) {
            // Each arm spans from the block edge to the core; DOWN covers y from 0 to 6, and UP
            // covers y from 10 to 16.
            case DOWN  -> Block.box(MIN, 0, MIN, MAX, MIN, MAX);
            case UP    -> Block.box(MIN, MAX, MIN, MAX, 16, MAX);
            case NORTH -> Block.box(MIN, MIN, 0, MAX, MAX, MIN);
            case SOUTH -> Block.box(MIN, MIN, MAX, MAX, MAX, 16);
            case WEST  -> Block.box(0, MIN, MIN, MIN, MAX, MAX);
            case EAST  -> Block.box(MAX, MIN, MIN, 16, MAX, MAX);
        };
    }

    // --- Placing or removing a cable changes the network ---

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // A state change of the same block, such as a connection flag flipping, is skipped.
        // Swapping between bare and covered cable counts as a change, because they are different
        // blocks.
        if (!oldState.is(state.getBlock())) {
            StorageNetwork.changed(level);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The network is notified before the inherited removal runs, and again only when the block
        // type actually changes.
        if (!state.is(newState.getBlock())) {
            StorageNetwork.changed(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
