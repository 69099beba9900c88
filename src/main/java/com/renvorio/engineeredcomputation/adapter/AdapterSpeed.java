package com.renvorio.engineeredcomputation.adapter;

import com.renvorio.engineeredcomputation.era.ComputerEra;

import java.util.Optional;

/**
 * The hardware side of an adapter's throttle: how many items one move can
 * carry and the soonest it can move them, both scaling with the era of the
 * adapter.
 *
 * <p>The punchcard era has no speed, so {@link #of} is empty for it.</p>
 */
public record AdapterSpeed(int items, int ticks) {

    /** The longest pause, in ticks, an adapter can be set to. */
    public static final int SLOWEST_TICKS = 200;

    /** The fastest an adapter of {@code era} can go, or empty if that era has none. */
    public static Optional<AdapterSpeed> of(ComputerEra era) {
        // The switch has no default, so a new era must get a case here or this stops compiling.
        return switch (era) {
            case PUNCHCARD -> Optional.empty();
            case DRUM -> Optional.of(new AdapterSpeed(1, 10));
            case TAPE -> Optional.of(new AdapterSpeed(8, 5));
            case DISK -> Optional.of(new AdapterSpeed(32, 1));
            case FLOPPY -> Optional.of(new AdapterSpeed(64, 1));
        };
    }

    /** Keeps {@code requested} between one and this speed's item count. */
    public int clampItems(int requested) {
        // Example: a tape adapter (8 items) turns a request of 0 into 1 and 20 into 8.
        return Math.max(1, Math.min(items, requested));
    }

    /** Keeps {@code requested} between this speed's ticks and {@link #SLOWEST_TICKS}. */
    public int clampTicks(int requested) {
        // Example: a drum adapter (10 ticks) turns 3 into 10 and 500 into 200.
        return Math.max(ticks, Math.min(SLOWEST_TICKS, requested));
    }
}
