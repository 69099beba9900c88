package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockOrientation;
import com.renvorio.engineeredcomputation.multiblock.era.EraDriveMenu;
import com.renvorio.engineeredcomputation.storage.EraDataCell;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The floppy-era terminal: a crafting terminal with two disk bays side by
 * side on its front face, held by {@link TerminalDiskBlockEntity}.
 */
public class FloppyTerminalBlock extends CraftingTerminalBlock {

    // Bay zone in block-local template coordinates: below BAYS_TOP, in front of
    // BAYS_FRONT, split into two bays at BAYS_SPLIT along x.
    private static final double BAYS_TOP = 0.3125;
    private static final double BAYS_FRONT = 0.09375;
    private static final double BAYS_SPLIT = 0.5;

    public FloppyTerminalBlock(BlockBehaviour.Properties properties) {
        super(ComputerEra.FLOPPY, properties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TerminalDiskBlockEntity(pos, state);
    }

    /**
     * Main hand only. Sneak-using a filled bay takes its disk into the main hand;
     * otherwise using a bay opens the bay menu. Clicks outside the bays fall
     * through to the base terminal.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Off-hand uses pass, so a single click is handled once, by the main hand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        int bay = bayAt(state, pos, hit.m_82450_());
        // Sneaking on an empty bay skips this branch and opens the bay menu instead.
        if (bay >= 0 && player.m_36341_()
                && level.m_7702_(pos) instanceof TerminalDiskBlockEntity bays
                && !bays.getDisks().getStackInSlot(bay).m_41619_()) {
            // Only the server moves the disk; the client returns the matching result without
            // changing anything.
            if (!level.f_46443_) {
                EraDataCell.giveToHand(player, bays.getDisks().extractItem(bay, 1, false));
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (bay >= 0) {
            // The menu is opened on the server only; the client just reports success.
            if (player instanceof ServerPlayer serverPlayer
                    && level.m_7702_(pos) instanceof TerminalDiskBlockEntity disks) {
                EraDriveMenu.openTerminalDisks(serverPlayer, pos, m_49954_(), disks.getDisks());
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return super.m_6227_(state, level, pos, player, hand, hit);
    }

    /** Insert the held disk into the empty bay under the click, using the same hit zones as extraction. */
    public static InteractionResult insertIntoBay(Level level, BlockPos pos, Player player,
                                                  InteractionHand hand, Vec3 hitVec) {
        // State is read from the level, since callers supply only a position.
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof FloppyTerminalBlock)
                || !(level.m_7702_(pos) instanceof TerminalDiskBlockEntity bays)) {
            return InteractionResult.PASS;
        }

        int bay = bayAt(state, pos, hitVec);
        // Passes outside the bays, on an occupied bay, or for an item the bay rejects, leaving the
        // use to other handlers.
        if (bay < 0 || !bays.getDisks().getStackInSlot(bay).m_41619_()
                || !bays.getDisks().isItemValid(bay, player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }

        if (!level.f_46443_) {
            // Server only; the client just returns the matching result.
            bays.getDisks().setStackInSlot(bay, EraDataCell.takeFromHand(player, hand));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    protected TerminalFeatures features() {
        return TerminalFeatures.ORDERING;
    }

    /** -1 outside the bays, else 0 for the bay at x >= BAYS_SPLIT and 1 for the other. */
    private static int bayAt(BlockState state, BlockPos pos, Vec3 hitVec) {
        Direction facing = state.m_61143_(f_54117_);
        // The hit is made relative to the block's corner, then rotated into template space, so one
        // set of bounds works for every facing.
        Vec3 local = MultiblockOrientation.toTemplatePoint(hitVec.m_82546_(Vec3.m_82528_(pos)), facing);
        // Example: local (0.7, 0.2, 0.05) gives bay 0, (0.3, 0.2, 0.05) gives bay 1, and any y of
        // 0.3125 or more gives -1.
        if (local.f_82480_ >= BAYS_TOP || local.f_82481_ >= BAYS_FRONT) return -1;
        return local.f_82479_ >= BAYS_SPLIT ? 0 : 1;
    }

    /** Drops the bay disks when the block is removed. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only on replacement by a different block, so state changes keep the disks. Runs before
        // super, while the entity is still there.
        if (!state.m_60713_(newState.m_60734_())
                && level.m_7702_(pos) instanceof TerminalDiskBlockEntity bays) {
            bays.dropDisks(level, pos);
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }
}
