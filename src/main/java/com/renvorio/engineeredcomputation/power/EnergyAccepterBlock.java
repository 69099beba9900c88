package com.renvorio.engineeredcomputation.power;

import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.network.NetworkMemberBlock;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.registration.ECPower;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Takes in energy from outside and pays the network's running cost from it. Joins the network on
 * every side as an energy accepter.
 */
public class EnergyAccepterBlock extends Block implements EntityBlock, NetworkMemberBlock {

    /** Shared by every accepter: free itself, and listed by the network as a place to pay from. */
    public static final NetworkMember NETWORK_MEMBER = new NetworkMember() {
        @Override
        public boolean isEnergyAccepter() {
            return true;
        }
    };

    public EnergyAccepterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    @Nullable
    public NetworkMember getNetworkMember(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        return NETWORK_MEMBER;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EnergyAccepterBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Payment happens on the server only; the type check makes the cast hold.
        if (!level.f_46443_ && type == ECPower.BLOCK_ENTITY.get()) {
            return (tickLevel, pos, tickState, be) -> ((EnergyAccepterBlockEntity) be).tickServer();
        }
        return null;
    }

    /** Opens the accepter's menu on the server; the client reports success without acting. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof EnergyAccepterBlockEntity accepter) {
            // The client menu reads the position back from this buffer.
            NetworkHooks.openScreen(serverPlayer, accepter, buf -> buf.m_130064_(pos));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        if (!oldState.m_60713_(state.m_60734_())) StorageNetwork.changed(level);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The stored energy goes with the block; only the network is told.
        if (!state.m_60713_(newState.m_60734_())) StorageNetwork.changed(level);
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
