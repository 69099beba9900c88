// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus: register listeners run whenever client resources (re)load. */
public class RegisterClientReloadListenersEvent extends Event {
    private final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    public RegisterClientReloadListenersEvent() {
    }

    public void registerReloadListener(ResourceManagerReloadListener listener) {
        listeners.add(listener);
    }

    /** The listeners registered, for the host to run on a (re)load. */
    public List<ResourceManagerReloadListener> listeners() {
        return Collections.unmodifiableList(listeners);
    }
}
