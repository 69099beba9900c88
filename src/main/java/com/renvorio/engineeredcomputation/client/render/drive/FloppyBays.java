package com.renvorio.engineeredcomputation.client.render.drive;

import com.renvorio.engineeredcomputation.storage.cell.CellStatus;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.LightTexture;

/**
 * Per-bay slide animation state for any drive drawing cartridges from models,
 * keyed weakly by whatever owns the bays.
 */
final class FloppyBays {
    /** Ticks a cartridge takes to slide in. */
    private static final float INSERT_TICKS = 6f;
    /** Ticks a removed cartridge takes to slide out before it is hidden. */
    private static final float EJECT_TICKS = 4f;
    /** The slide phase that hides the model. */
    static final float HIDDEN = -1f;

    /** The fill bits last seen, and when each slot last changed. */
    private static final class Bays {
        int filled;
        final double[] changedAt;
        /** The tier each slot was last seen with. */
        final int[] tiers;

        Bays(int filled, int slots) {
            this.filled = filled;
            this.tiers = new int[slots];
            this.changedAt = new double[slots];
            // Negative infinity makes the elapsed time infinite, so slots seen for the first time
            // show fully seated or hidden, with no animation.
            Arrays.fill(changedAt, Double.NEGATIVE_INFINITY);
        }
    }

    private final Map<Object, Bays> bays = new WeakHashMap<>();

    /**
     * How far each slot's cartridge has slid out: 0 lies in the drive, 1 is
     * fully out, and {@link #HIDDEN} once a removed cartridge has finished
     * sliding out.
     */
    float[] slideOut(Object owner, int filled, int slots, double now) {
        // The first call stores the current bits, so nothing counts as changed. The slot count is
        // fixed here and later calls should pass the same count.
        Bays bays = this.bays.computeIfAbsent(owner, o -> new Bays(filled, slots));
        float[] out = new float[slots];
        for (int slot = 0; slot < slots; slot++) {
            boolean in = (filled & (1 << slot)) != 0;
            // True exactly when the slot's bit differs from the last seen value, which restarts
            // its timer.
            if (in == ((bays.filled & (1 << slot)) == 0)) bays.changedAt[slot] = now;
            double since = now - bays.changedAt[slot];
            // Inserting runs from 1 down to 0 over six ticks; at three ticks it is 0.5. Ejecting
            // runs from 0 to 1 over four ticks, then becomes HIDDEN.
            if (in) out[slot] = 1f - DriveRenderer.ease((float) (since / INSERT_TICKS));
            else out[slot] = since < EJECT_TICKS ? DriveRenderer.ease((float) (since / EJECT_TICKS)) : HIDDEN;
        }
        // Updated only after every slot has been compared against the old bits.
        bays.filled = filled;
        return out;
    }

    /**
     * The tier each bay's cartridge is drawn at: the one just seen where
     * known, otherwise the last one seen, and 0 where none ever was.
     */
    int[] tiers(Object owner, int[] seen) {
        // slideOut must already have run for this owner, or there is no entry here.
        int[] known = bays.get(owner).tiers;
        for (int slot = 0; slot < known.length; slot++) {
            if (seen[slot] >= 0) known[slot] = seen[slot];
        }
        // A copy, so callers cannot alter the stored tiers.
        return known.clone();
    }

    /** The status light's colour for a cell status. */
    static int lightColour(CellStatus status) {
        // No default case: adding a CellStatus constant stops this from compiling until it gets a
        // colour.
        return switch (status) {
            case EMPTY -> 0x5A281E;       // dark red-brown
            case SPACE -> 0x60CE70;       // green
            case NEARLY_FULL -> 0xEEB03A; // amber
            case FULL -> 0xD6402C;        // red
        };
    }

    /** Full brightness for any status but EMPTY, which keeps the sampled light. */
    static int lightLevel(CellStatus status, int packed) {
        // 0xF000F0 is packed light with block and sky both at 15, so the lamp glows whatever the
        // surrounding light.
        return status == CellStatus.EMPTY ? packed : LightTexture.FULL_BRIGHT;
    }
}
