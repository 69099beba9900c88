// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Forge bus: the client's player joins, leaves or is replaced. */
public class ClientPlayerNetworkEvent extends Event {
    protected ClientPlayerNetworkEvent() {
    }

    /** The player left the world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut() {
        }
    }

    /** The player was replaced by a new one (respawn, dimension change). */
    public static class Clone extends ClientPlayerNetworkEvent {
        public Clone() {
        }
    }
}
