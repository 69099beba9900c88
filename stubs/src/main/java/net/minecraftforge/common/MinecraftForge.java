// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** The game bus: ticks, player and chunk events. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private MinecraftForge() {}
}
