package com.renvorio.engineeredcomputation.adapter;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.network.NetworkMemberBlock;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.registration.ECAdapters;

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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * A data importer or exporter of one era. It faces the inventory it serves and takes its cable
 * on the opposite side; ACTIVE is lit while its last transfer moved something.
 */
public class DataAdapterBlock extends DirectionalBlock implements EntityBlock, NetworkMemberBlock {

    /** Set by the block entity while transfers succeed; the block then gives off light. */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    private final ComputerEra era;
    private final AdapterKind kind;

    /** The adapter's presence on the network, costing what the config asks for its era and kind. */
    private final NetworkMember member;

    public DataAdapterBlock(ComputerEra era, AdapterKind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.era = era;
        this.kind = kind;
        this.member = new NetworkMember() {
            @Override
            public int powerCost(Level level, BlockPos pos) {
                return ECConfig.cost(ECConfig.adapterKey(era, kind));
            }
        };
        m_49959_(f_49792_.m_61090_().m_61124_(f_52588_, Direction.NORTH).m_61124_(ACTIVE, false));
    }

    public ComputerEra getEra() {
        return era;
    }

    public AdapterKind getKind() {
        return kind;
    }

    @Override
    @Nullable
    public NetworkMember getNetworkMember(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        // Only the back, where the cable sits, joins; the front belongs to the inventory.
        return side == null || side == state.m_61143_(f_52588_).m_122424_() ? member : null;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52588_, ACTIVE);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces into the block it was placed against, which is the inventory it serves.
        return m_49966_().m_61124_(f_52588_, context.m_43719_().m_122424_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DataAdapterBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Transfers run on the server only; the type check makes the cast hold.
        if (!level.f_46443_ && type == ECAdapters.BLOCK_ENTITY.get()) {
            return (tickLevel, pos, tickState, be) -> ((DataAdapterBlockEntity) be).tickServer();
        }
        return null;
    }

    /** Opens the adapter's menu on the server; the client reports success without acting. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof DataAdapterBlockEntity adapter) {
            // The client menu reads the position back from this buffer.
            NetworkHooks.openScreen(serverPlayer, adapter, buf -> buf.m_130064_(pos));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // A change of ACTIVE alone leaves networks untouched.
        if (!oldState.m_60713_(state.m_60734_())) StorageNetwork.changed(level);
    }

    /**
     * A program floppy in the filter slot is a real item and drops; a copied filter is only a
     * pattern and vanishes with the block.
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!state.m_60713_(newState.m_60734_())) {
            StorageNetwork.changed(level);
            if (level.m_7702_(pos) instanceof DataAdapterBlockEntity adapter
                    && AdapterFilter.isProgram(adapter.getFilter())) {
                ItemStack program = adapter.getFilter().m_41777_();
                adapter.setFilter(ItemStack.f_41583_);
                Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), program);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
