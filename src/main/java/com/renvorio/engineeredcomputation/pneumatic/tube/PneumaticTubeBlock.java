/*
 * Keeps a pneumatic tube's joins in block state and derives its shape from them. Placement and
 * updateShape ask each neighbour for the TUBE_MEMBER capability from the facing side. rejoin
 * additionally drops a side recorded as cut on the ConnectorBlockEntity and forces a junction
 * whenever any cut is stored. The six join flags form a 6-bit mask by Direction ordinal, which
 * indexes shapes built once in the static block and selects the STRAIGHT value. Window and dye
 * tint are toggled by hand interactions, and TubeNetwork is told the layout changed only when the
 * block itself is placed or replaced, not when its state changes.
 */
package com.renvorio.engineeredcomputation.pneumatic.tube;

import com.mojang.serialization.MapCodec;
import com.renvorio.engineeredcomputation.connector.ConnectorBlockEntity;
import com.renvorio.engineeredcomputation.connector.ConnectorPorts;
import com.renvorio.engineeredcomputation.pneumatic.TubeNetwork;
import com.renvorio.engineeredcomputation.registration.ECCapabilities;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;

import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A length of pneumatic tube that joins to neighbouring tube members
 * on each side. The joins are kept as block state properties, and a
 * tube joined on exactly the two opposite sides of one axis is marked
 * STRAIGHT along that axis and gets the full-span shape.
 */
public class PneumaticTubeBlock extends Block implements EntityBlock, ConnectorPorts.Connector {
    public static final MapCodec<PneumaticTubeBlock> CODEC = simpleCodec(PneumaticTubeBlock::new);

    /**
     * One joined flag per side.
     */
    public static final Map<Direction, BooleanProperty> CONNECTIONS = PipeBlock.PROPERTY_BY_DIRECTION;
    /**
     * Derived from the joins by withStraight and read by getShape to choose between the straight
     * and junction shape tables.
     */
    public static final EnumProperty<Straight> STRAIGHT = EnumProperty.create("straight", Straight.class);
    /**
     * Whether the tube has a window; only windowed tubes take a dye tint.
     */
    public static final BooleanProperty WINDOWED = BooleanProperty.create("windowed");
    /**
     * The dye strip a windowed tube wears, 0 for uncoloured and
     * {@code colour.getId() + 1} otherwise.
     */
    public static final IntegerProperty TINT = IntegerProperty.create("tint", 0, DyeColor.values().length);

    /**
     * Arm cross-section bounds in sixteenths of a block: arms and straight runs are 6 wide, from 5
     * to 11.
     */
    private static final double MIN = 5, MAX = 11;
    /**
     * Bounds of the junction body; arms run from it to the block face.
     */
    private static final double BOX_MIN = 4, BOX_MAX = 12;

    /**
     * Shapes are prebuilt for every join mask.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[64];
    /**
     * The junction body with its arms, per join mask.
     */
    private static final VoxelShape[] JUNCTIONS = new VoxelShape[64];
    /**
     * The rings shown on a cut side, per direction.
     */
    private static final VoxelShape[] CAPS = {
            Block.box(4.5, 3, 4.5, 11.5, 4, 11.5),
            Block.box(4.5, 12, 4.5, 11.5, 13, 11.5),
            Block.box(4.5, 4.5, 3, 11.5, 11.5, 4),
            Block.box(4.5, 4.5, 12, 11.5, 11.5, 13),
            Block.box(3, 4.5, 4.5, 4, 11.5, 11.5),
            Block.box(12, 4.5, 4.5, 13, 11.5, 11.5)
    };

    static {
        // Mask bit n is set when the side with Direction ordinal n is joined, so the 64 masks
        // cover every combination of the six sides.
        for (int mask = 0; mask < SHAPES.length; mask++) {
            VoxelShape junction = Block.box(BOX_MIN, BOX_MIN, BOX_MIN, BOX_MAX, BOX_MAX, BOX_MAX);
            for (Direction side : Direction.values()) {
                if ((mask & (1 << side.ordinal())) != 0) {
                    junction = Shapes.or(junction, arm(side));
                }
            }
            JUNCTIONS[mask] = junction;

            // For the three masks that join exactly one axis's two sides, SHAPES holds a single
            // full-length bar with no junction body, while every other mask reuses the junction.
            // Example: DOWN and UP are ordinals 0 and 1, so mask 3 maps to Y.
            SHAPES[mask] = switch (straightOf(mask)) {
                case NONE -> junction;
                case X -> Block.box(0, MIN, MIN, 16, MAX, MAX);
                case Y -> Block.box(MIN, 0, MIN, MAX, 16, MAX);
                case Z -> Block.box(MIN, MIN, 0, MAX, MAX, 16);
            };
        }
    }

    public PneumaticTubeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every join starts off, unwindowed and untinted, which is consistent with Straight.NONE.
        BlockState state = stateDefinition.any().setValue(STRAIGHT, Straight.NONE).setValue(WINDOWED, false).setValue(TINT, 0);
        for (BooleanProperty connection : CONNECTIONS.values()) {
            state = state.setValue(connection, false);
        }
        registerDefaultState(state);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All six join flags plus the three tube properties make up the state; sameTube copies
        // this same set when covering.
        CONNECTIONS.values().forEach(builder::add);
        builder.add(STRAIGHT, WINDOWED, TINT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState();
        for (Direction side : Direction.values()) {
            // Each side is joined when the neighbour exposes a tube member toward this block, and
            // STRAIGHT is then derived from the resulting joins.
            state = state.setValue(CONNECTIONS.get(side), connectsTo(context.getLevel(), context.getClickedPos().relative(side), side));
        }
        return withStraight(state);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction side, BlockState neighbourState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Rejoins only when the accessor is a full Level, since connectsTo and the cut checks take
        // one; other accessors get the state unchanged.
        return level instanceof Level full ? rejoin(full, state, pos, side) : state;
    }

    @Override
    public BlockState rejoin(Level level, BlockState state, BlockPos pos, Direction side) {
        // The neighbour result is passed to forgetCut before isCut is read, so any change
        // forgetCut makes to this side's cut is already seen when the join is decided.
        boolean neighbourConnects = connectsTo(level, pos.relative(side), side);
        ConnectorPorts.forgetCut(level, pos, side, neighbourConnects);
        // A side joins only if it is not cut and the neighbour connects.
        BlockState rejoined = withStraight(state.setValue(CONNECTIONS.get(side),
                !ConnectorBlockEntity.isCut(level, pos, side) && neighbourConnects));

        // Any non-zero cut forces STRAIGHT to NONE so getShape uses the junction body, which the
        // cap rings sit against. Example: a tube joined north and south (mask 12, normally Z) with
        // a cut on east stays a junction.
        return level.getBlockEntity(pos) instanceof ConnectorBlockEntity connector && connector.getCut() != 0
                ? rejoined.setValue(STRAIGHT, Straight.NONE) : rejoined;
    }

    @Override
    public boolean isJoined(BlockState state, Direction side) {
        // Reports the stored join flag; the neighbour is not re-checked here.
        return state.getValue(CONNECTIONS.get(side));
    }

    @Override
    public VoxelShape armShape(BlockState state, Direction side) {
        return arm(side);
    }

    @Override
    public VoxelShape capShape(Direction side) {
        // CAPS follows Direction ordinal order; each ring is a 7-wide, 1-thick plate just outside
        // the junction body, so EAST spans x 12 to 13.
        return CAPS[side.ordinal()];
    }

    @Override
    public void networkChanged(Level level) {
        TubeNetwork.changed(level);
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Exposed tubes get a plain ConnectorBlockEntity, which stores the cut value that rejoin
        // and the covering code read.
        return new ConnectorBlockEntity(ECPneumatics.TUBE_ENTITY.get(), pos, state);
    }

    /**
     * Marks the state STRAIGHT along an axis when it is joined on
     * exactly that axis's two sides, and NONE otherwise.
     */
    private static BlockState withStraight(BlockState state) {
        return state.setValue(STRAIGHT, straightOf(shapeIndex(state)));
    }

    /**
     * Compares the mask with each axis's pair of bits, so any extra or missing side gives NONE.
     * Example: WEST and EAST are ordinals 4 and 5, so only mask 48 gives X, while 49 (DOWN also
     * joined) gives NONE.
     */
    private static Straight straightOf(int mask) {
        for (Direction.Axis axis : Direction.Axis.values()) {
            int pair = (1 << Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE).ordinal())
                    | (1 << Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE).ordinal());
            if (mask == pair) {
                return Straight.of(axis);
            }
        }
        return Straight.NONE;
    }

    /**
     * The TINT property stores 0 for no colour and colour id + 1
     * otherwise, dyes are ids 0..15, so the two never collide.
     */
    public static int tintOf(@Nullable DyeColor colour) {
        return colour == null ? 0 : colour.getId() + 1;
    }

    @Nullable
    public static DyeColor tintColour(BlockState state) {
        // Reverses tintOf: TINT 1 gives the dye with id 0, and TINT 0 gives null.
        int tint = state.getValue(TINT);
        return tint == 0 ? null : DyeColor.byId(tint - 1);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Dye applies only to windowed tubes; any other case falls through to the inherited
        // handling.
        if (stack.getItem() instanceof DyeItem dye && state.getValue(WINDOWED)) {
            if (!level.isClientSide) {
                // Using the dye the tube already wears clears it, and any other dye replaces it.
                // Example: an untinted tube dyed white (id 0) gets TINT 1, and dyeing it white
                // again sets TINT back to 0.
                DyeColor colour = tintColour(state) == dye.getDyeColor() ? null : dye.getDyeColor();
                level.setBlockAndUpdate(pos, state.setValue(TINT, tintOf(colour)));
                level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 1, 1);
            }
            // Success on both sides consumes the click; only the server changes the state and
            // plays the sound.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // Pick-block keeps the windowed distinction by returning the separate windowed tube item.
        return new ItemStack(state.getValue(WINDOWED) ? ECPneumatics.WINDOWED_TUBE_ITEM.get() : ECPneumatics.TUBE.get().asItem());
    }

    /**
     * Sneak-right-clicking a tube toggles its window. Plain clicks pass.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (!player.isSecondaryUseActive()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // Flips WINDOWED on the server; the glass or copper place sound marks which way it
            // went.
            boolean windowed = !state.getValue(WINDOWED);
            level.setBlockAndUpdate(pos, state.setValue(WINDOWED, windowed));
            level.playSound(null, pos, windowed ? SoundEvents.GLASS_PLACE : SoundEvents.COPPER_PLACE,
                    SoundSource.BLOCKS, .8F, 1.1F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A tube with STRAIGHT NONE uses the junction table even when its mask is a straight pair,
        // which is how rejoin's cut override shows here. The result then goes through
        // ConnectorPorts.withCaps with this block as the Connector.
        VoxelShape[] shapes = state.getValue(STRAIGHT) == Straight.NONE ? JUNCTIONS : SHAPES;
        return ConnectorPorts.withCaps(shapes[shapeIndex(state)], level, pos, this);
    }

    private static boolean connectsTo(Level level, BlockPos neighbour, Direction towards) {
        // A neighbour counts as a tube member when it provides the TUBE_MEMBER capability on the
        // side facing this tube; only the non-null result matters.
        return level.getCapability(ECCapabilities.TUBE_MEMBER, neighbour, towards.getOpposite()) != null;
    }

    private static int shapeIndex(BlockState state) {
        // Builds the 6-bit join mask that indexes SHAPES and JUNCTIONS, setting bit n for the side
        // with Direction ordinal n.
        int mask = 0;
        for (Map.Entry<Direction, BooleanProperty> connection : CONNECTIONS.entrySet()) {
            if (state.getValue(connection.getValue())) {
                mask |= 1 << connection.getKey().ordinal();
            }
        }
        return mask;
    }

    private static VoxelShape arm(Direction side) {
        // Each arm runs from the block face to the junction body at 4 or 12, with the 5 to 11
        // cross-section.
        return switch (side) {
            case DOWN -> Block.box(MIN, 0, MIN, MAX, BOX_MIN, MAX);
            case UP -> Block.box(MIN, BOX_MAX, MIN, MAX, 16, MAX);
            case NORTH -> Block.box(MIN, MIN, 0, MAX, MAX, BOX_MIN);
            case SOUTH -> Block.box(MIN, MIN, BOX_MAX, MAX, MAX, 16);
            case WEST -> Block.box(0, MIN, MIN, BOX_MIN, MAX, MAX);
            case EAST -> Block.box(BOX_MAX, MIN, MIN, 16, MAX, MAX);
        };
    }

    /**
     * Placing or removing a tube tells the tube network that its
     * topology changed.
     */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Fires only when a different block replaces the old one, so dyeing, window toggles and
        // rejoins do not notify the network, while covering and uncovering, which swap blocks, do.
        if (!oldState.is(state.getBlock())) {
            TubeNetwork.changed(level);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Notifies before super.onRemove runs, again only when the block itself changes.
        if (!state.is(newState.getBlock())) {
            TubeNetwork.changed(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * The axis a tube runs straight along, or NONE for a junction.
     */
    public enum Straight implements StringRepresentable {
        NONE,
        X,
        Y,
        Z;

        @Override
        public String getSerializedName() {
            // Lower-case names give the block state values none, x, y and z.
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Maps an axis to its STRAIGHT value; straightOf calls it once a mask matches that axis's
         * pair.
         */
        static Straight of(Direction.Axis axis) {
            return switch (axis) {
                case X -> X;
                case Y -> Y;
                case Z -> Z;
            };
        }
    }
}
