// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

/** Builds a Forge {@link IEventBus} backed by the NeoForged bus. */
public final class BusBuilder {
    static {
        // The NeoForged bus logs through log4j-api; without log4j-core its simple logger is the one meant.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    private BusBuilder() {}

    public static BusBuilder builder() {
        return new BusBuilder();
    }

    public IEventBus build() {
        return new NeoBacked(net.neoforged.bus.api.BusBuilder.builder().build());
    }

    private record NeoBacked(net.neoforged.bus.api.IEventBus bus) implements IEventBus {
        @Override
        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(Consumer<T> listener) {
            Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
            if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
                throw new IllegalArgumentException("Cannot resolve the event type of listener " + listener);
            }
            addListener(EventPriority.NORMAL, false, (Class<T>) type, listener);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> listener) {
            bus.addListener(priority.neo(), receiveCancelled, eventType, listener);
        }

        @Override
        public boolean post(Event event) {
            bus.post(event);
            return event instanceof net.neoforged.bus.api.ICancellableEvent cancellable && cancellable.isCanceled();
        }
    }
}
