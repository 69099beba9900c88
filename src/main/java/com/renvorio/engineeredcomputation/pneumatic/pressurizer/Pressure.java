package com.renvorio.engineeredcomputation.pneumatic.pressurizer;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.pneumatic.TubeNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * High-pressure rules for the carrier tubes.
 *
 * A tube network counts as high-pressured when one of its ends is a pressurizer with pressure,
 * or when the config does not require a pressurizer at all.
 */
public final class Pressure {

    private Pressure() {}

    /**
     * Whether a carrier launched by this network right now travels at high pressure.
     */
    public static boolean high(Level level, TubeNetwork network) {
        // When the config does not require a pressurizer, every network counts as high-pressured
        // and no fuel is ever spent.
        if (!ECConfig.pressurizerRequired()) return true;
        // One end with pressure is enough; the first one found decides.
        for (BlockPos end : network.getEnds()) {
            if (level.getBlockEntity(end) instanceof PressurizerBlockEntity pressurizer
                    && pressurizer.hasPressure()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spends one carrier's worth of fuel from a pressurizer at one of the network's ends, if any.
     */
    public static boolean draw(Level level, TubeNetwork network) {
        if (!ECConfig.pressurizerRequired()) return true;
        for (BlockPos end : network.getEnds()) {
            // The first pressurizer whose draw succeeds pays, and the loop stops there, so at most
            // one end is charged per call.
            if (level.getBlockEntity(end) instanceof PressurizerBlockEntity pressurizer
                    && pressurizer.draw()) {
                return true;
            }
        }
        return false;
    }

    /**
     * How many items one carrier moves at most, capped by the size of its stack.
     */
    public static int carrierItems(boolean high, int maxStackSize) {
        // For example, a configured 32 items with a stack that holds at most 16 gives 16.
        return Math.min(maxStackSize, ECConfig.carrierItems(high));
    }

    /**
     * How many ticks one carrier takes to travel, by pressure.
     */
    public static int carrierTicks(boolean high) {
        return ECConfig.carrierTicks(high);
    }
}
