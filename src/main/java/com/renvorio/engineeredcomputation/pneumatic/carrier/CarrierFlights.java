package com.renvorio.engineeredcomputation.pneumatic.carrier;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Client-side mirror of the carrier flights synced from the server: path + launch time is all that
 * is needed to extrapolate each carrier's position.
 */
public final class CarrierFlights {
    /**
     * Path in world positions plus the server game tick of launch.
     */
    public record Flight(BlockPos[] path, long launched) {}

    /**
     * Keyed by carrier id, so a re-sent flight replaces the earlier entry.
     */
    private static final Map<Long, Flight> FLIGHTS = new HashMap<>();

    private CarrierFlights() {}

    static void apply(CarrierSyncPayload payload) {
        for (CarrierSyncPayload.Flight flight : payload.launched()) {
            FLIGHTS.put(flight.id(), new Flight(
                    flight.path().stream().map(BlockPos::of).toArray(BlockPos[]::new),
                    flight.launched()));
        }
        // Removals run after additions, so an id in both lists ends up absent. Unknown ids are
        // ignored.
        payload.gone().forEach(FLIGHTS::remove);
    }

    public static Collection<Flight> all() {
        return Collections.unmodifiableCollection(FLIGHTS.values());
    }

    public static void clear() {
        FLIGHTS.clear();
    }
}
