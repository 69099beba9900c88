package com.renvorio.engineeredcomputation.compat.ponder;

import com.renvorio.engineeredcomputation.client.render.AnimationClock;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderIndex;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/// Hands the mod's scenes to [Ponder](https://modrinth.com/mod/ponder); only to be called when Ponder is installed.
public final class PonderCompat {

    private PonderCompat() {}

    public static void register(IEventBus modEventBus) {
        /// Registers the plugin during client setup.
        modEventBus.addListener(FMLClientSetupEvent.class,
                event -> PonderIndex.addPlugin(new ECPonderPlugin()));

        /// Inside a Ponder level, animations follow Ponder's render time; elsewhere this clock yields NaN.
        AnimationClock.addSceneClock(level -> level instanceof PonderLevel ? AnimationTickHolder.getRenderTime(level) : Double.NaN);
    }
}
