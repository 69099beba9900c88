/*
 * Summarises one crafting order for the terminal list; write and read must keep the same field
 * order: computer, id, target, amount, progress, status.
 */
package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.network.StatusCode;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

/**
 * One order as the terminal list reads it: where it runs, what it makes,
 * its progress and status.
 */
public record OrderSummary(BlockPos computer, int id, OrderTarget target, long amount, float progress,
						   StatusCode status) {

	public static OrderSummary read(FriendlyByteBuf buf) {
		return new OrderSummary(
				buf.m_130135_(),
				buf.m_130242_(),
				OrderTarget.read(buf),
				buf.m_130258_(),
				buf.readFloat(),
				buf.m_130066_(StatusCode.class));
	}

	public void write(FriendlyByteBuf buf) {
		buf.m_130064_(computer);
		buf.m_130130_(id);
		target.write(buf);
		buf.m_130103_(amount);
		buf.writeFloat(progress);
		buf.m_130068_(status);
	}

	/**
	 * Builds a summary from a live order, using its shownTarget.
	 */
	static OrderSummary of(BlockPos computer, CraftingOrder order) {
		return new OrderSummary(computer, order.id(), order.shownTarget(),
				order.amount(), order.progress(), order.status());
	}
}
