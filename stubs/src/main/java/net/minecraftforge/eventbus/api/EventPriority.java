// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST;

    net.neoforged.bus.api.EventPriority neo() {
        return net.neoforged.bus.api.EventPriority.valueOf(name());
    }
}
