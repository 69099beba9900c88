package com.renvorio.engineeredcomputation.pneumatic;

import com.renvorio.engineeredcomputation.catalogue.CatalogueCardItem;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A tube station: its hatch faces the inventory it sends from, and tubes join it on every other
 * face. It is an end of the tube network, not a carrying cell.
 */
public class TubeStationBlock extends DirectionalBlock implements EntityBlock, TubeMemberBlock {

    public TubeStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_52588_, Direction.NORTH));
    }

    /** Whether this station has the filter card socket; only the advanced station does. */
    public boolean filters() {
        return false;
    }

    @Override
    @Nullable
    public TubeMember getTubeMember(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        // The hatch side belongs to the inventory, so no tube joins there.
        return side != state.m_61143_(f_52588_) ? TubeMember.END : null;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52588_);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        // Placed against an inventory, the hatch faces it.
        return m_49966_().m_61124_(f_52588_, context.m_43719_().m_122424_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TubeStationBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Dispatching runs on the server only; the type check makes the cast hold.
        if (!level.f_46443_ && type == ECPneumatics.TUBE_STATION_ENTITY.get()) {
            return (tickLevel, pos, tickState, be) -> ((TubeStationBlockEntity) be).tickServer();
        }
        return null;
    }

    /**
     * Opens the station's menu. A blank catalogue card passes, so the card itself gets the click
     * and is punched with this station.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        if (held.m_41720_() instanceof CatalogueCardItem && CatalogueCardItem.card(held) == null) {
            return InteractionResult.PASS;
        }
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof TubeStationBlockEntity station) {
            TubeStationMenu.open(serverPlayer, station);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // Only a new block changes the tube graph, not a change of facing.
        if (!oldState.m_60713_(state.m_60734_())) TubeNetwork.changed(level);
    }

    /** Drops the socketed filter card when the block is removed; queued requests are dropped. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Runs before super, while the block entity is still there.
        if (!state.m_60713_(newState.m_60734_())) {
            TubeNetwork.changed(level);
            if (level.m_7702_(pos) instanceof TubeStationBlockEntity station) {
                Containers.m_19002_(level, pos, station.filterContainer());
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
