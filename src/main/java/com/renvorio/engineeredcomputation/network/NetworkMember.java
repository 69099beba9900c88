package com.renvorio.engineeredcomputation.network;

import com.renvorio.engineeredcomputation.crafting.CraftingComputerState;
import com.renvorio.engineeredcomputation.crafting.DataProcessorState;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.storage.StorageHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A device's presence on a computing network.
 *
 * <p>Every capability defaults to absent; a member overrides just what it offers.
 * {@link #getStorage} exposes the device's storage, if any.
 */
public interface NetworkMember {

    /**
     * File storage this device exposes, or {@code null} if it has none.
     */
    @Nullable
    default StorageHost getStorage() {
        // Members without storage need not override this. Callers must handle null.
        return null;
    }

    /**
     * Hardware era this device runs at, or {@code null} if it has none.
     */
    @Nullable
    default ComputerEra getEra() {
        return null;
    }

    /**
     * Whether this device acts as a bridge.
     */
    default boolean isBridge() {
        return false;
    }

    /**
     * The crafting computer this device runs, or {@code null} if not one.
     */
    @Nullable
    default CraftingComputerState getCraftingComputer() {
        return null;
    }

    /**
     * The data processor this device runs, or {@code null} if not one.
     */
    @Nullable
    default DataProcessorState getDataProcessor() {
        return null;
    }

    /**
     * Energy this member costs; 0 for free members.
     */
    default int powerCost(final Level level, final BlockPos pos) {
        return 0;
    }

    /**
     * Whether {@link #powerCost} is charged per block rather than as a flat per-operation
     * draw.
     */
    default boolean chargedPerBlock() {
        // Defaults to true. With the default powerCost of 0 the flag changes nothing until a
        // member overrides the cost.
        return true;
    }

    /**
     * Whether this member accepts energy.
     */
    default boolean isEnergyAccepter() {
        return false;
    }

}
