package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.terminal.TerminalMenu;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

/**
 * Terminal -> server: asks for an order's plan, or places the order.
 */
public record OrderRequestPayload(int containerId, ItemKey target, long amount,
		/** True places the order; false only asks for its plan. */
		boolean place,
		/** The offer the player chose; empty when none was chosen. */
		Optional<PatternOffer.Choice> offer) {

	/**
	 * Builds a request with no chosen offer.
	 */
	public OrderRequestPayload(int containerId, ItemKey target, long amount, boolean place) {
		this(containerId, target, amount, place, Optional.empty());
	}

	/**
	 * The field order must match decode, including the optional offer at the end.
	 */
	public void encode(FriendlyByteBuf buf) {
		buf.m_130130_(containerId);
		target.write(buf);
		buf.m_130103_(amount);
		buf.writeBoolean(place);
		buf.m_236835_(offer, (out, value) -> value.write(out));
	}

	public static OrderRequestPayload decode(FriendlyByteBuf buf) {
		return new OrderRequestPayload(
				buf.m_130242_(),
				ItemKey.read(buf),
				buf.m_130258_(),
				buf.readBoolean(),
				buf.m_236860_(PatternOffer.Choice::read));
	}

	/**
	 * Requests for a menu that is closed or different are dropped.
	 */
	public static void handle(OrderRequestPayload payload, Player player) {
		if (player.f_36096_ instanceof TerminalMenu menu
				&& menu.f_38840_ == payload.containerId()) {
			menu.handleOrderRequest(payload.target(), payload.amount(), payload.place(), payload.offer());
		}
	}
}
