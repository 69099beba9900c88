package com.renvorio.engineeredcomputation.pneumatic;

import com.renvorio.engineeredcomputation.registration.ECPneumatics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The receiving station: an end of the tube network whose tray collects arriving items. Its front
 * faces the player who placed it and is where ejected items leave; tubes join on every other face.
 */
public class ReceivingStationBlock extends HorizontalDirectionalBlock implements EntityBlock, TubeMemberBlock {

    public ReceivingStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    @Nullable
    public TubeMember getTubeMember(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        // The front is the station's mouth, so no tube joins there.
        return side != state.m_61143_(f_54117_) ? TubeMember.END : null;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ReceivingStationBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Ejecting runs on the server only; the type check makes the cast hold.
        if (!level.f_46443_ && type == ECPneumatics.RECEIVING_STATION_ENTITY.get()) {
            return (tickLevel, pos, tickState, be) -> ((ReceivingStationBlockEntity) be).tickServer();
        }
        return null;
    }

    /** Opens the station's panel on the server; the client reports success without acting. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof ReceivingStationBlockEntity receiver) {
            ReceivingStationMenu.open(serverPlayer, receiver);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        if (!oldState.m_60713_(state.m_60734_())) TubeNetwork.changed(level);
    }

    /** Spills the tray when the block is removed. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Runs before super, while the block entity is still there.
        if (!state.m_60713_(newState.m_60734_())) {
            TubeNetwork.changed(level);
            if (level.m_7702_(pos) instanceof ReceivingStationBlockEntity receiver) {
                Containers.m_19002_(level, pos, receiver.getTray());
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
