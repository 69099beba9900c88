/*
 * Implements the one block type used for every cell of a formed multiblock. Each cell's
 * MultiblockPartBlockEntity stores its position within the template, and most decisions go to the
 * definition given by the supplier: collision shape, ticking, which original block to drop and
 * which block creative pick returns. Server-side main-hand clicks are forwarded to the master
 * part's state with the hit point converted into template space. Storage network and tube
 * membership come from ECMultiblocks per part and side. Placing or replacing the block notifies
 * StorageNetwork, and replacement also triggers disassembly of the whole structure.
 */
package com.renvorio.engineeredcomputation.multiblock.core;

import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.network.NetworkMemberBlock;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.pneumatic.TubeMember;
import com.renvorio.engineeredcomputation.pneumatic.TubeMemberBlock;
import com.renvorio.engineeredcomputation.registration.ECMultiblocks;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Generic block for the cells of a formed {@link MultiblockDefinition}. Carries the facing,
 * delegates interaction to the master part, and routes destruction to multiblock disassembly.
 */
public class MultiblockPartBlock extends Block implements EntityBlock, NetworkMemberBlock, TubeMemberBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * The supplier is resolved on each getDefinition call rather than at construction, so the
     * definition only has to exist by the time the block is first queried.
     */
    private final Supplier<? extends MultiblockDefinition<?>> definition;

    public MultiblockPartBlock(Properties properties, Supplier<? extends MultiblockDefinition<?>> definition) {
        super(properties.m_60988_());
        this.definition = definition;
    }

    public MultiblockDefinition<?> getDefinition() {
        return definition.get();
    }

    @Override
    @Nullable
    public NetworkMember getNetworkMember(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        // ECMultiblocks decides membership from the part's data and the queried side. A cell
        // without a part block entity is never a network member.
        return level.m_7702_(pos) instanceof MultiblockPartBlockEntity part
                ? ECMultiblocks.networkMember(part, side) : null;
    }

    @Override
    @Nullable
    public TubeMember getTubeMember(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        // Same rule as network membership: ECMultiblocks decides per part and side, and without a
        // part block entity the answer is null.
        return level.m_7702_(pos) instanceof MultiblockPartBlockEntity part
                ? ECMultiblocks.tubeMember(part, side) : null;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MultiblockPartBlockEntity(pos, state);
    }

    /** Only tick parts of definitions that opted into ticking. */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is returned only on the server, only when the definition opts in, and only for
        // the part block entity type. In every other case null means nothing ticks.
        if (!level.f_46443_ && getDefinition().isTicking() && type == ECMultiblocks.PART_BLOCK_ENTITY.get()) {
            // The cast holds because the type check above guarantees the entity is a part block
            // entity.
            return (tickLevel, pos, tickState, be) -> ((MultiblockPartBlockEntity) be).tickServer();
        }
        return null;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (level.m_7702_(pos) instanceof MultiblockPartBlockEntity part) {
            // The definition looks up the shape for this cell's template position and turns it to
            // match the block's facing.
            return getDefinition().shapeAt(part.getPosInMultiblock(), state.m_61143_(FACING));
        }
        return Shapes.m_83144_(); // no part data yet: full cube
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hitResult) {
        // Passing on the off hand stops one click from being handled twice. The client reports
        // success without checking anything, and the server does the real work.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(level.m_7702_(pos) instanceof MultiblockPartBlockEntity part)) return InteractionResult.PASS;
        MultiblockPartBlockEntity master = part.getMaster();
        // With no master, or a master without state, the click falls through to normal handling.
        if (master == null || master.getState() == null) return InteractionResult.PASS;
        var ctx = master.getContext();
        // The hit location is passed through the master context's toTemplatePoint, so the state
        // sees coordinates in the same frame as its north-facing template.
        return master.getState().use(ctx, player, part.getPosInMultiblock(),
                ctx.toTemplatePoint(hitResult.m_82450_()));
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The network is told only when the block is really replaced by a different block, not
        // when this block only changes state.
        if (!state.m_60713_(newState.m_60734_())) StorageNetwork.changed(level);
        // The block entity is read before super runs, because the base removal discards the block
        // entity when the block changes.
        var be = level.m_7702_(pos);
        super.m_6810_(state, level, pos, newState, movedByPiston);
        // Disassembly runs on the server and only on real replacement. A part already being
        // removed by a disassembly is skipped, so it does not start another one.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_()) && be instanceof MultiblockPartBlockEntity part && !part.isDisassembling()) {
            getDefinition().disassemble(level, part);
        }
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // Drop whatever was here before the multiblock formed rather than this part block - so
        // breaking/exploding a formed multiblock doesn't duplicate the original blocks.
        if (params.m_287159_(LootContextParams.f_81462_) instanceof MultiblockPartBlockEntity part) {
            // The definition works out the block that stood at this template position before
            // forming, using the loot context's level and the cell's facing.
            BlockState original = getDefinition().getOriginalBlock(
                    params.m_287258_(), part.getPosInMultiblock(), state.m_61143_(FACING));
            // That original block's own loot is rolled with the same parameters, in place of this
            // block's drops.
            if (original != null) return original.m_287290_(params);
        }
        // With no part data or no original block, nothing drops.
        return List.of();
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Middle-click / creative pick resolves to the template block (the multiblock's core).
        return new ItemStack(getDefinition().templateBlock());
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType pathComputationType) {
        // Mobs never path through multiblock parts.
        return false;
    }

    @Override
    public void m_6807_(
            BlockState state,
            Level level,
            BlockPos pos,
            BlockState oldState,
            boolean isMoving
    ) {
        // Super runs first. Then placing a different block here marks the storage networks as
        // changed.
        super.m_6807_(state, level, pos, oldState, isMoving);

        if (!oldState.m_60713_(state.m_60734_())) {
            StorageNetwork.changed(level);
        }
    }
}
