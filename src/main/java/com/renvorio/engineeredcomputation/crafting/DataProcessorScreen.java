/*
 * Draws the processor's panel with a frame behind each menu slot and a centred status strip
 * showing the status title in its own colour. It then shows one tooltip: status details over the
 * strip, a hint over one of the first PATTERN_SLOTS slots, or otherwise the default tooltip. The
 * strip's place is computed twice, in m_7286_ for drawing and in overStatus for hovering, so both
 * must keep the same offset of 76 and the STATUS_WIDTH by STATUS_HEIGHT box.
 */
package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.network.StatusCode;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** The processor face: status line, one panel. */
public class DataProcessorScreen extends AbstractContainerScreen<DataProcessorMenu> {

	/**
	 * The drawn strip and the hover hit test both use this box size.
	 */
	private static final int STATUS_WIDTH = 120;
	private static final int STATUS_HEIGHT = 14;

	public DataProcessorScreen(DataProcessorMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
		this.f_97726_ = 176;
		this.f_97727_ = 187;
		// With f_97727_ at 187, this sets f_97731_ to 93.
		this.f_97731_ = f_97727_ - 94;
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// The background is drawn first so that the call to super draws over it.
		m_280273_(graphics);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		var hovered = this.f_97734_;
		StatusCode status = f_97732_.status();
		// The status tooltip takes priority over the slot hint; the default tooltip shows only
		// when neither applies.
		if (overStatus(mouseX, mouseY) && status != null) {
			graphics.m_280666_(f_96547_, List.of(
					status.title(),
					Component.m_237115_("gui.engineered_computation.processor.status." + status.code())
							.m_130940_(ChatFormatting.GRAY),
					Component.m_237115_("gui.engineered_computation.processor.sides")
							.m_130940_(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
		} else if (hovered != null && !hovered.m_6657_() && f_97732_.m_142621_().m_41619_()
				&& f_97732_.f_38839_.indexOf(hovered) < DataProcessorState.PATTERN_SLOTS) {
			// Only slots whose index in the menu's slot list is below PATTERN_SLOTS (indices 0 to
			// 8) get this hint; any later slot falls through to the default tooltip.
			graphics.m_280666_(f_96547_, List.of(
					Component.m_237115_("gui.engineered_computation.processor.empty_slot"),
					Component.m_237115_("gui.engineered_computation.processor.accepts")
							.m_130940_(ChatFormatting.GRAY)), mouseX, mouseY);
		} else {
			m_280072_(graphics, mouseX, mouseY);
		}
	}

	@Override
	protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		ECGui.panel(graphics, f_97735_, f_97736_, f_97726_, f_97727_);
		for (Slot slot : f_97732_.f_38839_) {
			// Each frame is drawn one pixel up and to the left of its slot's position.
			ECGui.slot(graphics, f_97735_ + slot.f_40220_ - 1, f_97736_ + slot.f_40221_ - 1);
		}
		// Centres the strip in the panel: (176 - 120) / 2 places it 28 pixels in from the left
		// edge.
		int statusX = f_97735_ + (f_97726_ - STATUS_WIDTH) / 2;
		int statusY = f_97736_ + 76;
		graphics.m_280509_(statusX, statusY, statusX + STATUS_WIDTH, statusY + STATUS_HEIGHT, 0xFF101814);
		StatusCode status = f_97732_.status();
		if (status != null) {
			// The title is fitted to 114 pixels, three less on each side than the 120-pixel strip,
			// and anchored at the strip's middle x, 3 pixels below its top.
			graphics.m_280364_(f_96547_, ECGui.fit(f_96547_, status.title(), 114),
					statusX + STATUS_WIDTH / 2, statusY + 3, status.colour());
		}
	}

	private boolean overStatus(double mouseX, double mouseY) {
		double x = mouseX - f_97735_ - (f_97726_ - STATUS_WIDTH) / 2.0;
		double y = mouseY - f_97736_ - 76;
		// The bounds are half-open, so an offset of exactly 120 across or 14 down is already
		// outside the strip; the result matches the drawing, because (176 - 120) / 2.0 is exactly
		// 28.
		return x >= 0 && x < STATUS_WIDTH && y >= 0 && y < STATUS_HEIGHT;
	}
}
