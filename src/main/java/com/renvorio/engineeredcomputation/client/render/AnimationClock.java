package com.renvorio.engineeredcomputation.client.render;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * The clock the block animations run on: whole client ticks counted since start, plus the
 * partial tick of the frame being drawn. It only moves forward, so elapsed times are never
 * negative.
 */
public final class AnimationClock {
    private AnimationClock() {}

    /** Client ticks seen so far. */
    private static long ticks;

    /** Counts client ticks on the game bus; called once from the client setup. */
    public static void register() {
        // Counted at the end of each client tick, so a frame drawn during tick n reads n plus its
        // partial tick.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ClientTickEvent.class, event -> {
            if (event.phase == TickEvent.Phase.END) {
                ticks++;
            }
        });
    }

    /** The current time in ticks: the whole ticks counted plus the frame's partial tick. */
    public static double now(float partialTick) {
        return ticks + partialTick;
    }
}
