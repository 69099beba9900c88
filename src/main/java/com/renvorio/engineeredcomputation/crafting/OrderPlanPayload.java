/*
 * Carries an order's plan from the server to a terminal, with one line per item and the status and
 * placed flag. encode and decode must keep the same field order: container id, target, amount,
 * lines, status, placed. handle applies the plan only when the player's open menu is a
 * TerminalMenu with the same container id, so a plan that arrives for a closed menu is ignored.
 */
package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.terminal.TerminalMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

/**
 * Server -> terminal: the plan for an order, line by line, and whether it
 * was placed.
 */
public record OrderPlanPayload(int containerId, ItemKey target, long amount, List<Line> lines,
							   StatusCode status, boolean placed) {

	/**
	 * Bounds the list collection created while decoding the lines.
	 */
	public static final int MAX_LINES = 64;

	public void encode(FriendlyByteBuf buf) {
		buf.m_130130_(containerId);
		target.write(buf);
		buf.m_130103_(amount);
		// Each line goes through Line.write, and decode reads the lines back with Line.read.
		buf.m_236828_(lines, (out, line) -> line.write(out));
		buf.m_130068_(status);
		buf.writeBoolean(placed);
	}

	public static OrderPlanPayload decode(FriendlyByteBuf buf) {
		return new OrderPlanPayload(
				buf.m_130242_(),
				ItemKey.read(buf),
				buf.m_130258_(),
				buf.m_236838_(FriendlyByteBuf.m_182695_(ArrayList::new, MAX_LINES), Line::read),
				buf.m_130066_(StatusCode.class),
				buf.readBoolean());
	}

	public static void handle(OrderPlanPayload payload, Player player) {
		// A mismatched or missing menu makes this a no-op.
		if (player.f_36096_ instanceof TerminalMenu menu
				&& menu.f_38840_ == payload.containerId()) {
			menu.applyPlan(payload);
		}
	}

	/** One item of the plan: how much comes from storage, is crafted, or is missing. */
	public record Line(ItemKey item, long fromStorage, long crafted, long missing) {

		/**
		 * The field order, fromStorage then crafted then missing, must match read.
		 */
		public void write(FriendlyByteBuf buf) {
			item.write(buf);
			buf.m_130103_(fromStorage);
			buf.m_130103_(crafted);
			buf.m_130103_(missing);
		}

		public static Line read(FriendlyByteBuf buf) {
			// Java evaluates constructor arguments from left to right, so the three longs are read
			// in the order write wrote them.
			return new Line(ItemKey.read(buf), buf.m_130258_(), buf.m_130258_(), buf.m_130258_());
		}
	}
}
