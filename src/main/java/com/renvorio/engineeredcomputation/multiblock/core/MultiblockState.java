package com.renvorio.engineeredcomputation.multiblock.core;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Runtime state of one assembled multiblock instance. Lives on the master's
 * {@link MultiblockPartBlockEntity}.
 */
public interface MultiblockState {

    /**
     * Called only on the master's state when its block entity is saved.
     */
    void save(CompoundTag tag);

    /**
     * Called on a state from definition.createState, and only when the saved tag held a state
     * entry. It may run before any tick.
     */
    void load(CompoundTag tag);

    /** Written into the block entity's update (client sync) tag. */
    default void writeSyncData(CompoundTag tag) {}

    /** Server-side tick, driven by the master. */
    default void tick(MultiblockContext ctx) {}

    /**
     * Use the machine. {@code posInMultiblock} identifies which part of the structure was clicked.
     */
    default InteractionResult use(MultiblockContext ctx, Player player, BlockPos posInMultiblock, Vec3 hit) {
        return InteractionResult.PASS;
    }

    /** Called when the structure is disassembled. */
    default void onDisassemble(MultiblockContext ctx) {}

    /**
     * The item handler exposed for the part at {@code posInMultiblock} on {@code side}.
     * Null exposes nothing from that part.
     */
    @Nullable
    default IItemHandler getItemHandler(BlockPos posInMultiblock, @Nullable Direction side) {
        return null;
    }
}
