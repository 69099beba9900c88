/*
 * Implements a directional tube endpoint block. Its FACING side points into the route, and every
 * other side holds a Port value. That value comes from the neighbour on that side (a tube member
 * or an item handler from another mod) and from per-side cut flags kept in AutotubeBlockEntity. A
 * rising redstone edge schedules a block tick that calls the entity's fire(). Sneak-use opens
 * AutotubeMenu, and wrench() toggles the cut on the port under a hit point. Type changes and cut
 * toggles call TubeNetwork.changed.
 */
package com.renvorio.engineeredcomputation.pneumatic.autotube;

import com.mojang.serialization.MapCodec;
import com.renvorio.engineeredcomputation.pneumatic.TubeNetwork;
import com.renvorio.engineeredcomputation.registration.ECCapabilities;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.jetbrains.annotations.Nullable;

public class AutotubeBlock extends Block implements EntityBlock {
    public static final MapCodec<AutotubeBlock> CODEC = simpleCodec(AutotubeBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    /** Port state per side; the facing side always stays NONE. */
    public static final Map<Direction, EnumProperty<Port>> PORTS = new EnumMap<>(Direction.class);

    static {
        for (Direction side : Direction.values()) {
            // Each property is named after its side's serialized name, so the state keys are the
            // six lowercase direction names.
            PORTS.put(side, EnumProperty.create(side.getSerializedName(), Port.class));
        }
    }

    /**
     * NONE draws nothing, JOINED draws a full arm to the block edge, and CAPPED draws a thin plate
     * against the body.
     */
    public enum Port implements StringRepresentable {
        NONE,
        JOINED,
        CAPPED;

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the lowercased names the same whatever the system locale is.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Ticks between the signal turning on and firing. */
    private static final int FIRE_DELAY = 4;

    /**
     * A 10-pixel cube centred in the block, spanning pixels 3 to 13 on every axis. The arms, caps
     * and intake all end on its faces.
     */
    private static final VoxelShape BODY = Block.box(3, 3, 3, 13, 13, 13);

    public AutotubeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default faces down, is unpowered and has every port NONE. Placement overwrites all
        // of these.
        var state = this.stateDefinition.any()
                .setValue(FACING, Direction.DOWN)
                .setValue(POWERED, false);
        for (var port : PORTS.values()) {
            state = state.setValue(port, Port.NONE);
        }
        this.registerDefaultState(state);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property used later with setValue has to be registered here, including all six
        // port properties.
        PORTS.values().forEach(builder::add);
        builder.add(FACING, POWERED);
    }

    /**
     * Whether the block entity ticks on the server to watch its route;
     * subclasses may override.
     */
    public boolean observes() {
        return false;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker exists only on the server, only when observes() is true, and only for the
        // autotube entity type. That type check is what makes the cast to AutotubeBlockEntity
        // hold.
        if (!level.isClientSide && observes() && type == ECPneumatics.AUTOTUBE_ENTITY.get()) {
            return (lvl, pos, st, entity) -> ((AutotubeBlockEntity) entity).watch();
        }
        return null;
    }

    /** Tubes attach to every face except the one pointing into the route. */
    public static boolean connectsOn(BlockState state, @Nullable Direction side) {
        // A null side is never equal to FACING, so it counts as connecting.
        return side != state.getValue(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The route runs opposite the clicked face.
        var state = this.defaultBlockState()
                .setValue(FACING, context.getClickedFace().getOpposite())
                .setValue(POWERED, level.hasNeighborSignal(pos));
        // Ports are computed after FACING is set, because port() asks connectsOn about this new
        // state.
        for (Direction side : Direction.values()) {
            state = state.setValue(PORTS.get(side), port(level, state, pos, side));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // port() needs a Level for capability lookups, so other accessors leave the state
        // unchanged. Only the side that changed is recomputed.
        if (!(level instanceof Level lvl)) return state;
        return state.setValue(PORTS.get(dir), port(lvl, state, pos, dir));
    }

    /**
     * Returns NONE on the facing side. Otherwise a side is joined when the neighbour exposes
     * TUBE_MEMBER toward this block or passes isInventory. A cut side shows CAPPED; a side with no
     * cut shows JOINED or NONE.
     */
    private static Port port(Level level, BlockState state, BlockPos pos, Direction side) {
        if (!connectsOn(state, side)) {
            return Port.NONE;
        }
        BlockPos there = pos.relative(side);
        boolean joined = level.getCapability(ECCapabilities.TUBE_MEMBER, there, side.getOpposite()) != null
                || isInventory(level, there, side);
        // A cut keeps its seal only while something sits on the other end.
        if (!joined && !level.isClientSide
                && level.getBlockEntity(pos) instanceof AutotubeBlockEntity emitter
                && emitter.isCut(side)) {
            emitter.setCut(side, false);
            level.invalidateCapabilities(pos);
        }
        if (isCut(level, pos, side)) {
            return Port.CAPPED;
        }
        return joined ? Port.JOINED : Port.NONE;
    }

    private static boolean isCut(BlockGetter level, BlockPos pos, Direction side) {
        return level.getBlockEntity(pos) instanceof AutotubeBlockEntity emitter
                && emitter.isCut(side);
    }

    /** An item handler from outside this mod that is not a tube member. */
    public static boolean isInventory(Level level, BlockPos pos, Direction side) {
        // All three checks must pass. The neighbour must not be a tube member, its block must not
        // belong to the engineered_computation namespace, and it must expose an item handler on
        // the facing side. So this mod's own blocks never count even if they hold items.
        return level.getCapability(ECCapabilities.TUBE_MEMBER, pos, side.getOpposite()) == null
                && !BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock())
                        .getNamespace().equals("engineered_computation")
                && level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side.getOpposite()) != null;
    }

    /** The side whose port shape contains the point, or null. */
    @Nullable
    public static Direction portAt(BlockState state, Vec3 point) {
        // Port shapes lie in block-local 0 to 1 space, and the point is tested in that space as
        // given.
        if (!(state.getBlock() instanceof AutotubeBlock)) {
            return null;
        }
        // Sides are tried in Direction.values() order and the first match wins. Boxes grow by
        // 0.001 so a point lying exactly on a face still counts as inside.
        for (Direction side : Direction.values()) {
            VoxelShape stem = portShape(side, state.getValue(PORTS.get(side)));
            if (!stem.isEmpty() && stem.bounds().inflate(0.001).contains(point)) {
                return side;
            }
        }
        return null;
    }

    public static VoxelShape portShape(Direction side, Port port) {
        return switch (port) {
            case NONE -> Shapes.empty();
            case JOINED -> arm(side);
            case CAPPED -> cap(side);
        };
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos,
            Block block, BlockPos fromPos, boolean movedByPiston) {
        // A rising edge schedules the fire, while a falling edge only stores POWERED.
        // UPDATE_CLIENTS syncs the state without notifying neighbours.
        boolean powered = level.hasNeighborSignal(pos);
        if (!level.isClientSide && powered != state.getValue(POWERED)) {
            if (powered) {
                // Fire only on the rising edge, after a short delay.
                level.scheduleTick(pos, this, FIRE_DELAY);
            }
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Fires without re-checking POWERED, so a pulse shorter than FIRE_DELAY still fires once
        // its tick runs.
        if (level.getBlockEntity(pos) instanceof AutotubeBlockEntity emitter) {
            emitter.fire();
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // A plain use passes so other handling can run. Only a sneak-use opens the menu, and only
        // on the server.
        if (!player.isSecondaryUseActive()) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof AutotubeBlockEntity emitter) {
            AutotubeMenu.open(serverPlayer, emitter);
        }
        // Returns SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Keyed by full block state. The state count is finite, so the cache is bounded.
     */
    private static final Map<BlockState, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.computeIfAbsent(state, s -> {
            // Combines body, intake and every port shape. NONE ports add an empty shape.
            VoxelShape shape = Shapes.or(BODY, intake(s.getValue(FACING)));
            for (Direction side : Direction.values()) {
                shape = Shapes.or(shape, portShape(side, s.getValue(PORTS.get(side))));
            }
            return shape;
        });
    }

    /** The intake on the facing side. */
    private static VoxelShape intake(Direction facing) {
        return switch (facing) {
            // Each intake is a 12x12 plate one pixel thick on the wall plus an 8x8 neck two pixels
            // long. Example for DOWN: the plate spans y 0 to 1, the neck 1 to 3, and the body
            // starts at 3.
            case DOWN -> Shapes.or(Block.box(2, 0, 2, 14, 1, 14), Block.box(4, 1, 4, 12, 3, 12));
            case UP -> Shapes.or(Block.box(2, 15, 2, 14, 16, 14), Block.box(4, 13, 4, 12, 15, 12));
            case NORTH -> Shapes.or(Block.box(2, 2, 0, 14, 14, 1), Block.box(4, 4, 1, 12, 12, 3));
            case SOUTH -> Shapes.or(Block.box(2, 2, 15, 14, 14, 16), Block.box(4, 4, 13, 12, 12, 15));
            case WEST -> Shapes.or(Block.box(0, 2, 2, 1, 14, 14), Block.box(1, 4, 4, 3, 12, 12));
            case EAST -> Shapes.or(Block.box(15, 2, 2, 16, 14, 14), Block.box(13, 4, 4, 15, 12, 12));
        };
    }

    /** A cut port: a thin plate on the body, short of the wall. */
    private static VoxelShape cap(Direction side) {
        return switch (side) {
            // A 7x7 plate one pixel thick, lying from pixel 2 to 3 or 13 to 14 so it touches the
            // body.
            case DOWN -> Block.box(4.5, 2, 4.5, 11.5, 3, 11.5);
            case UP -> Block.box(4.5, 13, 4.5, 11.5, 14, 11.5);
            case NORTH -> Block.box(4.5, 4.5, 2, 11.5, 11.5, 3);
            case SOUTH -> Block.box(4.5, 4.5, 13, 11.5, 11.5, 14);
            case WEST -> Block.box(2, 4.5, 4.5, 3, 11.5, 11.5);
            case EAST -> Block.box(13, 4.5, 4.5, 14, 11.5, 11.5);
        };
    }

    /** Reaches from the body out to the edge of the block. */
    private static VoxelShape arm(Direction side) {
        return switch (side) {
            // A 6x6 stem running from the wall to the body face at pixel 3 or 13.
            case DOWN -> Block.box(5, 0, 5, 11, 3, 11);
            case UP -> Block.box(5, 13, 5, 11, 16, 11);
            case NORTH -> Block.box(5, 5, 0, 11, 11, 3);
            case SOUTH -> Block.box(5, 5, 13, 11, 11, 16);
            case WEST -> Block.box(0, 5, 5, 3, 11, 11);
            case EAST -> Block.box(13, 5, 5, 16, 11, 11);
        };
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AutotubeBlockEntity(pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos,
            BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Runs only when the block type itself changes, not on POWERED or port updates.
        if (!oldState.is(state.getBlock())) {
            com.renvorio.engineeredcomputation.pneumatic.TubeNetwork.changed(level);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos,
            BlockState newState, boolean movedByPiston) {
        // Runs before super.onRemove, so the block entity is still present when the network is
        // notified.
        if (!state.is(newState.getBlock())) {
            com.renvorio.engineeredcomputation.pneumatic.TubeNetwork.changed(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** Toggles the cut on the port at the hit point; false if there is none. */
    public static boolean wrench(Level level, BlockPos pos, Vec3 hit) {
        BlockState state = level.getBlockState(pos);
        Direction side = portAt(state, hit);
        // Returns false when no port lies under the hit, so NONE sides can never be toggled.
        if (side == null || !(level.getBlockEntity(pos) instanceof AutotubeBlockEntity emitter)) {
            return false;
        }
        // The client reports the hit as handled but changes nothing; the cut flag is changed only
        // on the server.
        if (level.isClientSide) {
            return true;
        }
        boolean cut = !emitter.isCut(side);
        emitter.setCut(side, cut);
        // Capabilities are invalidated so lookups see the new sealed state before the network is
        // notified.
        level.invalidateCapabilities(pos);
        com.renvorio.engineeredcomputation.pneumatic.TubeNetwork.changed(level);
        // Recomputing through port() can undo a new cut at once if nothing is joined on that side.
        // Example: uncutting a CAPPED side that faces a chest gives JOINED. setBlockAndUpdate
        // syncs clients and notifies neighbours.
        level.setBlockAndUpdate(pos, state.setValue(PORTS.get(side), port(level, state, pos, side)));
        // The close sound plays when cutting and the open sound when uncutting.
        level.playSound(null, pos, cut
                ? SoundEvents.COPPER_TRAPDOOR_CLOSE : SoundEvents.COPPER_TRAPDOOR_OPEN,
                SoundSource.BLOCKS, 0.8f, 1.2f);
        return true;
    }
}
