/*
 * Handles player clicks on the floppy terminal, which has two disk bays on its front face. Each
 * click point is mapped into the block's own frame by facing, then bayAt decides whether it falls
 * in bay 0, bay 1 or neither. A sneak-click on a filled bay ejects its disk into the hand, and a
 * plain click on a bay opens the bay menu. insertIntoBay puts a held disk into an empty bay, and
 * clicks outside the bays fall through to the crafting terminal. TerminalDiskBlockEntity holds the
 * disks, and this block drops them when the block is replaced.
 */
package com.renvorio.engineeredcomputation.terminal.floppy;

import com.mojang.serialization.MapCodec;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockOrientation;
import com.renvorio.engineeredcomputation.multiblock.drive.EraDriveMenu;
import com.renvorio.engineeredcomputation.storage.cell.EraDataCell;
import com.renvorio.engineeredcomputation.terminal.crafting.CraftingTerminalBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A floppy terminal with two disk bays on its front face. */
public class FloppyTerminalBlock extends CraftingTerminalBlock
{
    public static final MapCodec<FloppyTerminalBlock> CODEC = simpleCodec(FloppyTerminalBlock::new);

    /** Disk bays on the front face, as block-fraction boundaries. */
    private static final double BAYS_TOP = 0.3125, BAYS_FRONT = 0.09375, BAYS_SPLIT = 0.5;

    public FloppyTerminalBlock(BlockBehaviour.Properties properties)
    {
        super(ComputerEra.FLOPPY, properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec()
    {
        return CODEC;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state)
    {
        // The disk bays live on this block entity, so getBlockEntity checks below match only when
        // it is present.
        return new TerminalDiskBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult)
    {
        // bay is 0 or 1 for a click inside the bay area, and -1 otherwise.
        int bay = bayAt(state, pos, hitResult.getLocation());
        // Ejecting needs all of these: a bay was hit, the player is sneaking, the block entity is
        // present and that bay is not empty.
        if (bay >= 0 && player.isSecondaryUseActive()
            && level.getBlockEntity(pos) instanceof TerminalDiskBlockEntity terminal
            && !terminal.getDisks().getStackInSlot(bay).isEmpty())
        {
            // Only the server takes the disk out, and it takes one item from the bay. The client
            // still returns a success result, so the hand swings without a second change.
            if (!level.isClientSide)
                EraDataCell.giveToHand(player, terminal.getDisks().extractItem(bay, 1, false));
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other click on a bay opens the disk menu, including a sneak-click on an empty bay.
        // On the client the player is not a ServerPlayer, so it only reports success.
        if (bay >= 0)
        {
            if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof TerminalDiskBlockEntity terminal)
            {
                EraDriveMenu.openTerminalDisks(serverPlayer, pos, getName(), terminal.getDisks());
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Clicks above or behind the bay strip get the ordinary crafting-terminal behaviour.
        return super.useWithoutItem(state, level, pos, player, hitResult);
    }

    /** A disk inserted into the bay the click lands on. */
    public static InteractionResult insertIntoBay(Level level, BlockPos pos, Player player,
                                                  InteractionHand hand, Vec3 click)
    {
        BlockState state = level.getBlockState(pos);
        // Returning PASS here lets the caller go on with its normal handling when the target is
        // not a floppy terminal with its block entity.
        if (!(state.getBlock() instanceof FloppyTerminalBlock)
            || !(level.getBlockEntity(pos) instanceof TerminalDiskBlockEntity terminal))
            return InteractionResult.PASS;
        int bay = bayAt(state, pos, click);
        // Insertion passes through when the click misses the bays, the bay is taken, or the slot
        // handler rejects the held stack.
        if (bay < 0 || !terminal.getDisks().getStackInSlot(bay).isEmpty()
            || !terminal.getDisks().isItemValid(bay, player.getItemInHand(hand)))
            return InteractionResult.PASS;
        if (!level.isClientSide)
            terminal.getDisks().setStackInSlot(bay, EraDataCell.takeFromHand(player, hand));
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Which disk bay the click point lies in; -1 off the bay front. */
    private static int bayAt(BlockState state, BlockPos pos, Vec3 click)
    {
        // The click is made relative to the block's lower corner and mapped by FACING, so the
        // bounds below are tested in one frame for every facing.
        Vec3 local = MultiblockOrientation.toTemplatePoint(
            click.subtract(Vec3.atLowerCornerOf(pos)), state.getValue(FACING));
        // The bays sit in the lower 0.3125 of the height and the front 0.09375 of the depth. For
        // example, local (0.7, 0.2, 0.05) gives bay 0, (0.3, 0.2, 0.05) gives bay 1, and y = 0.4
        // gives -1.
        if (local.y >= BAYS_TOP || local.z >= BAYS_FRONT)
            return -1;
        return local.x >= BAYS_SPLIT ? 0 : 1;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos,
                            BlockState newState, boolean movedByPiston)
    {
        // Disks are dropped only when the block itself is replaced, not on a state change of the
        // same block. They are dropped before super.onRemove, which removes the block entity.
        if (!state.is(newState.getBlock())
            && level.getBlockEntity(pos) instanceof TerminalDiskBlockEntity terminal)
            terminal.dropDisks(level, pos);
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
