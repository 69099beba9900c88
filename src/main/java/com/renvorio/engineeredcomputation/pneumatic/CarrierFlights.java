package com.renvorio.engineeredcomputation.pneumatic;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Every carrier in flight, as the client knows them. Positions are computed from the
 * launch time ({@link Carrier}), so only launches and removals need to be known.
 */
public final class CarrierFlights {
	public record Flight(BlockPos[] path, long launched) {
	}

	/**
	 * Keyed by carrier id; lives until clear, independent of any level.
	 */
	private static final Map<Long, Flight> FLIGHTS = new HashMap<>();

	private CarrierFlights() {
	}

	static void apply(CarrierSyncPayload payload) {
		// Launches go in before removals, so an id both launched and gone in one payload ends up
		// removed.
		for (CarrierSyncPayload.Flight flight : payload.launched()) {
			FLIGHTS.put(flight.id(),
					new Flight(flight.path().stream().map(BlockPos::m_122022_).toArray(BlockPos[]::new),
							flight.launched()));
		}

		payload.gone().forEach(FLIGHTS::remove);
	}

	public static Collection<Flight> all() {
		// Read-only but live: later apply calls show through it.
		return Collections.unmodifiableCollection(FLIGHTS.values());
	}

	public static void clear() {
		FLIGHTS.clear();
	}
}
