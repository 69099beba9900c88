package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.network.NetworkMemberBlock;
import com.renvorio.engineeredcomputation.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A standalone terminal of one era: a network member that opens the terminal menu with the era's
 * features. Placed facing the player.
 *
 * <p>Subclasses add a block entity: the crafting terminal keeps its grid there, the floppy
 * terminal its disk bays, the teletype its request slip.
 */
public class EraTerminalBlock extends HorizontalDirectionalBlock implements NetworkMemberBlock {

    private final ComputerEra era;

    /**
     * The terminal's presence on the network: no storage and no era of its own, only the era's
     * terminal cost, read from the config on every call.
     */
    private final NetworkMember member;

    public EraTerminalBlock(ComputerEra era, BlockBehaviour.Properties properties) {
        super(properties);
        this.era = era;
        this.member = new NetworkMember() {
            @Override
            public int powerCost(Level level, BlockPos pos) {
                return ECConfig.cost(ECConfig.terminalKey(era));
            }
        };
        // Faces north until placement sets the facing.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    public ComputerEra getEra() {
        return era;
    }

    /** What the menu offers; the era's features unless a subclass says otherwise. */
    protected TerminalFeatures features() {
        return TerminalFeatures.of(era);
    }

    /**
     * The grid this terminal keeps, or null, in which case a crafting menu works on a detached
     * grid of its own.
     */
    @Nullable
    protected CraftingGrid craftingGrid(Level level, BlockPos pos) {
        return null;
    }

    @Override
    @Nullable
    public NetworkMember getNetworkMember(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        // A block entity that is a member itself (the floppy terminal with its disks) speaks for
        // the block; every other terminal joins on all sides as a plain, paying member.
        return level.m_7702_(pos) instanceof NetworkMember own ? own : member;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        // The screen faces the player who placed it.
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return era.terminalShape(state.m_61143_(f_54117_));
    }

    /** Opens the terminal menu on the server; the client reports success without acting. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Only the main hand opens the menu, so one click is not handled twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer) {
            TerminalMenu.open(serverPlayer, pos, m_49954_(), features(), craftingGrid(level, pos));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // Only a new block counts, not a change of facing.
        if (!oldState.m_60713_(state.m_60734_())) StorageNetwork.changed(level);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Marked before super runs, and only when the block itself is replaced.
        if (!state.m_60713_(newState.m_60734_())) StorageNetwork.changed(level);
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
