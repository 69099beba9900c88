// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.eventbus.api;

/**
 * Base of every Forge event. It sits on the NeoForged bus's event class, so the bus that backs
 * {@link IEventBus} dispatches it; cancelable events also implement
 * {@link net.neoforged.bus.api.ICancellableEvent}.
 */
public abstract class Event extends net.neoforged.bus.api.Event {
}
