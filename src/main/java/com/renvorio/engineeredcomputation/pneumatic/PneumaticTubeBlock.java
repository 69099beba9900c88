/*
 * Tube block whose state holds six connection flags, a STRAIGHT axis worked out from them, a
 * WINDOWED flag and a dye TINT. On placement and on each neighbour update, a side is marked
 * connected when TubeMemberBlock.at finds a member on the neighbour's face that points back at
 * this tube. withStraight then works out STRAIGHT from the same six-bit connection mask that picks
 * an entry in the precomputed SHAPES table. Using a dye on a windowed tube recolours it, and
 * sneak-use toggles the window; the world is changed only on the server. TubeNetwork.changed runs
 * only when the block itself is added or removed, not on state changes.
 */
package com.renvorio.engineeredcomputation.pneumatic;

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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class PneumaticTubeBlock extends Block implements TubeMemberBlock
{
    /**
     * PipeBlock's direction-to-property map is reused here. shapeIndex and arms use
     * Direction.ordinal as the bit position, so every mask falls in 0..63.
     */
    public static final Map<Direction, BooleanProperty> CONNECTIONS = PipeBlock.f_55154_;
    public static final EnumProperty<Straight> STRAIGHT = EnumProperty.m_61587_("straight", Straight.class);
    /// Only windowed tubes can be dyed.
    public static final BooleanProperty WINDOWED = BooleanProperty.m_61465_("windowed");
    /**
     * The range runs from 0 to the number of dye colours: 0 means undyed and n means dye id n - 1
     * (see tintOf and tintColour).
     */
    public static final IntegerProperty TINT = IntegerProperty.m_61631_("tint", 0, DyeColor.values().length);

    /// Axis of a straight run between two opposite connections, or none.
    public enum Straight implements StringRepresentable
    {
        NONE,
        X,
        Y,
        Z;

        @Override
        public String m_7912_()
        {
            // State values are the lower-case constant names, for example "none" and "x".
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Covers every axis, so the switch needs no default.
         */
        static Straight of(final Direction.Axis axis)
        {
            return switch (axis)
            {
                case X -> X;
                case Y -> Y;
                case Z -> Z;
            };
        }
    }

    /**
     * MIN and MAX bound the 6-pixel cross-section of straight runs and arms; BOX_MIN and BOX_MAX
     * bound the 8-pixel hub cube.
     */
    private static final double MIN = 5;
    private static final double MAX = 11;
    private static final double BOX_MIN = 4;
    private static final double BOX_MAX = 12;
    /**
     * One shape per connection mask, 2^6 = 64.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[64];

    static
    {
        // A mask made of exactly one opposite pair of sides gets a single full-length box. Every
        // other mask gets the hub plus one arm per set bit, including 0 (hub alone) and corners.
        // With DOWN = 0 and UP = 1, mask 3 is the Y run.
        for (int index = 0; index < SHAPES.length; index++)
        {
            final Straight straight = straightOf(index);
            SHAPES[index] = straight != Straight.NONE
                    ? switch (straight)
                {
                    case X -> Block.m_49796_(0, MIN, MIN, 16, MAX, MAX);
                    case Y -> Block.m_49796_(MIN, 0, MIN, MAX, 16, MAX);
                    // Only Z can reach this default, because NONE is excluded by the ternary
                    // above.
                    default -> Block.m_49796_(MIN, MIN, 0, MAX, MAX, 16);
                }
                    : arms(Block.m_49796_(BOX_MIN, BOX_MIN, BOX_MIN, BOX_MAX, BOX_MAX, BOX_MAX), index);
        }
    }

    public PneumaticTubeBlock(final BlockBehaviour.Properties properties)
    {
        super(properties);
        // The default state has no connections, no window, no tint and STRAIGHT NONE.
        BlockState state = f_49792_.m_61090_()
                .m_61124_(STRAIGHT, Straight.NONE)
                .m_61124_(WINDOWED, false)
                .m_61124_(TINT, 0);
        for (final BooleanProperty connection : CONNECTIONS.values())
        {
            state = state.m_61124_(connection, false);
        }
        m_49959_(state);
    }

    @Override
    public @Nullable TubeMember getTubeMember(final Level level, final BlockPos pos, final BlockState state,
                                              final @Nullable Direction side)
    {
        // Every state and every side counts as a plain tube; the side argument is ignored.
        return TubeMember.TUBE;
    }

    @Override
    protected void m_7926_(final StateDefinition.Builder<Block, BlockState> builder)
    {
        // All nine properties must be registered here, or the m_61124_ calls in this class would
        // have no property to set.
        CONNECTIONS.values().forEach(builder::m_61104_);
        builder.m_61104_(STRAIGHT, WINDOWED, TINT);
    }

    @Override
    public @Nullable BlockState m_5573_(final BlockPlaceContext context)
    {
        BlockState state = m_49966_();
        for (final Direction direction : Direction.values())
        {
            // For each direction, checks the neighbour one block that way from the placed
            // position.
            state = state.m_61124_(CONNECTIONS.get(direction),
                    connectsTo(context.m_43725_(), context.m_8083_().m_121945_(direction), direction));
        }
        return withStraight(state);
    }

    @Override
    public BlockState m_7417_(final BlockState state, final Direction direction, final BlockState neighbour,
                              final LevelAccessor level, final BlockPos pos, final BlockPos neighbourPos)
    {
        // Only a full Level can be passed to connectsTo. For any other LevelAccessor the state is
        // returned unchanged.
        if (level instanceof final Level fullLevel)
        {
            // Only the flag for the side that changed is updated, then STRAIGHT is worked out
            // again from the full mask.
            return withStraight(state.m_61124_(CONNECTIONS.get(direction),
                    connectsTo(fullLevel, neighbourPos, direction)));
        }
        return state;
    }

    private static BlockState withStraight(final BlockState state)
    {
        // Must be applied after any connection change, or STRAIGHT stops matching the mask.
        return state.m_61124_(STRAIGHT, straightOf(shapeIndex(state)));
    }

    private static Straight straightOf(final int index)
    {
        for (final Direction.Axis axis : Direction.Axis.values())
        {
            // Bit mask of both ends of the axis; for Y this is 1 << 1 | 1 << 0 = 3.
            final int pair = 1 << Direction.m_122387_(axis, Direction.AxisDirection.POSITIVE).ordinal()
                    | 1 << Direction.m_122387_(axis, Direction.AxisDirection.NEGATIVE).ordinal();
            // An exact match, not a subset: a tube connected UP, DOWN and NORTH (mask 7) is NONE.
            if (index == pair)
            {
                return Straight.of(axis);
            }
        }
        return Straight.NONE;
    }

    /// Tint state value for a dye, zero means no dye.
    public static int tintOf(final @Nullable DyeColor colour)
    {
        // Stored value is the dye id plus one (dye id 0 becomes 1), keeping 0 free for no dye.
        return colour == null ? 0 : colour.m_41060_() + 1;
    }

    /// Null when the tube is uncoloured.
    public static @Nullable DyeColor tintColour(final BlockState state)
    {
        final int tint = state.m_61143_(TINT);
        // Reverses tintOf: 0 gives null, and n gives the colour with id n - 1.
        return tint == 0 ? null : DyeColor.m_41053_(tint - 1);
    }

    @Override
    public ItemStack m_7397_(final BlockGetter level, final BlockPos pos, final BlockState state)
    {
        // The item depends only on WINDOWED, so tint is not carried over to the picked item.
        return new ItemStack(state.m_61143_(WINDOWED)
                ? ECPneumatics.WINDOWED_TUBE_ITEM.get()
                : ECPneumatics.TUBE.get().m_5456_());
    }

    @Override
    public InteractionResult m_6227_(final BlockState state, final Level level, final BlockPos pos,
                                     final Player player, final InteractionHand hand, final BlockHitResult hit)
    {
        // A dye toggles the tint of a windowed tube; sneak-use swaps the window.
        if (player.m_21120_(hand).m_41720_() instanceof final DyeItem dye
                && state.m_61143_(WINDOWED))
        {
            // Only the server changes the block; both sides return m_19078_ of the client flag.
            if (!level.f_46443_)
            {
                // Using the dye the tube already has clears the tint: a red tube used with red dye
                // goes back to TINT 0. Any other dye replaces the tint.
                final DyeColor colour = tintColour(state) == dye.m_41089_() ? null : dye.m_41089_();
                level.m_46597_(pos, state.m_61124_(TINT, tintOf(colour)));
                level.m_5594_(null, pos, SoundEvents.f_144133_, SoundSource.BLOCKS, 1, 1);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // Comes after the dye branch, so a sneaking player holding dye on a windowed tube
        // recolours it instead of toggling the window. Only the main hand toggles.
        if (hand == InteractionHand.MAIN_HAND && player.m_36341_())
        {
            if (!level.f_46443_)
            {
                // TINT is kept when the window is removed, so the colour comes back if the window
                // is added again.
                final boolean windowed = !state.m_61143_(WINDOWED);
                level.m_46597_(pos, state.m_61124_(WINDOWED, windowed));
                level.m_5594_(null, pos, windowed ? SoundEvents.f_11986_ : SoundEvents.f_144119_,
                        SoundSource.BLOCKS, 0.8f, 1.1f);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override
    public VoxelShape m_5940_(final BlockState state, final BlockGetter level, final BlockPos pos,
                              final CollisionContext context)
    {
        // The shape depends only on the connections; WINDOWED and TINT do not affect it.
        return SHAPES[shapeIndex(state)];
    }

    private static boolean connectsTo(final Level level, final BlockPos neighbour, final Direction towards)
    {
        // The neighbour is asked for a member on its face pointing back toward this tube.
        return TubeMemberBlock.at(level, neighbour, towards.m_122424_()) != null;
    }

    private static int shapeIndex(final BlockState state)
    {
        int index = 0;
        for (final var connection : CONNECTIONS.entrySet())
        {
            if (state.m_61143_(connection.getValue()))
            {
                // Sets the bit for each connected side, so DOWN + UP gives 3.
                index |= 1 << connection.getKey().ordinal();
            }
        }
        return index;
    }

    private static VoxelShape arms(VoxelShape shape, final int index)
    {
        for (final Direction direction : Direction.values())
        {
            // Adds an arm for each set bit, in Direction order.
            if ((index & 1 << direction.ordinal()) != 0)
            {
                shape = Shapes.m_83110_(shape, arm(direction));
            }
        }
        return shape;
    }

    private static VoxelShape arm(final Direction direction)
    {
        return switch (direction)
        {
            // Each arm runs from the hub's face (4 or 12) to the block edge (0 or 16).
            case DOWN -> Block.m_49796_(MIN, 0, MIN, MAX, BOX_MIN, MAX);
            case UP -> Block.m_49796_(MIN, BOX_MAX, MIN, MAX, 16, MAX);
            case NORTH -> Block.m_49796_(MIN, MIN, 0, MAX, MAX, BOX_MIN);
            case SOUTH -> Block.m_49796_(MIN, MIN, BOX_MAX, MAX, MAX, 16);
            case WEST -> Block.m_49796_(0, MIN, MIN, BOX_MIN, MAX, MAX);
            case EAST -> Block.m_49796_(BOX_MAX, MIN, MIN, 16, MAX, MAX);
        };
    }

    @Override
    public void m_6807_(final BlockState state, final Level level, final BlockPos pos, final BlockState previous,
                        final boolean moving)
    {
        super.m_6807_(state, level, pos, previous, moving);
        // Skipped when only the state changes on the same block, such as a new connection or tint.
        if (!previous.m_60713_(state.m_60734_()))
        {
            TubeNetwork.changed(level);
        }
    }

    @Override
    public void m_6810_(final BlockState state, final Level level, final BlockPos pos, final BlockState replacement,
                        final boolean moving)
    {
        // Checked before super removes the block, using the replacement's block to tell a real
        // removal from a state change.
        if (!state.m_60713_(replacement.m_60734_()))
        {
            TubeNetwork.changed(level);
        }
        super.m_6810_(state, level, pos, replacement, moving);
    }
}
