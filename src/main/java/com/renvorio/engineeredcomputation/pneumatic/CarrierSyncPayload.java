/*
 * Serializes a batch of carrier launches and removals for the client, where handle hands it to
 * CarrierFlights.apply. encode writes the launched flights and then the removed ids, and decode
 * reads them back in that same order.
 */
package com.renvorio.engineeredcomputation.pneumatic;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

/**
 * Carrier launches and removals, keeping {@link CarrierFlights} current.
 */
public record CarrierSyncPayload(List<CarrierSyncPayload.Flight> launched, List<Long> gone) {
	public record Flight(long id, List<Long> path, long launched) {
		public void write(FriendlyByteBuf buf) {
			buf.m_130103_(id);
			buf.m_236828_(path, (out, packedPos) -> out.m_130103_(packedPos));
			buf.m_130103_(launched);
		}

		public static Flight read(FriendlyByteBuf buf) {
			// Java evaluates the arguments left to right, so the id, the path list and the launch
			// time are read in the order write put them.
			return new Flight(buf.m_130258_(), buf.m_236845_(in -> in.m_130258_()), buf.m_130258_());
		}
	}

	public void encode(FriendlyByteBuf buf) {
		buf.m_236828_(launched, (out, flight) -> flight.write(out));
		buf.m_236828_(gone, (out, id) -> out.m_130103_(id));
	}

	public static CarrierSyncPayload decode(FriendlyByteBuf buf) {
		return new CarrierSyncPayload(
				buf.m_236845_(Flight::read),
				buf.m_236845_(in -> in.m_130258_()));
	}

	public static void handle(CarrierSyncPayload payload, Player player) {
		CarrierFlights.apply(payload);
	}
}
