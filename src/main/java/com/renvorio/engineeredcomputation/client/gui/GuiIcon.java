/*
 * Icons sit on one 64×128 texture sheet cut into 16-pixel cells, four per row. Each constant's
 * declaration order picks its cell, and its width and height say how much of that cell's top-left
 * corner to draw.
 */
package com.renvorio.engineeredcomputation.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public enum GuiIcon
{
	LINK_ON(9, 9),
	LINK_OFF(9, 9),
	CROSS(6, 6),
	CROSS_RED(6, 6),
	JOBS(6, 6),
	JOBS_ACTIVE(6, 6),
	SEND(6, 6),
	SEND_DISABLED(6, 6),
	LOCKED_SHOWN(6, 6),
	LOCKED_HIDDEN(6, 6),
	LOCKED(4, 5),
	ALLOW(6, 6),
	BLOCK(6, 6),
	SORT_NAME(6, 6),
	SORT_COUNT(6, 6),
	ASCENDING(6, 6),
	DESCENDING(6, 6),
	CRAFTS_BOTH(6, 6),
	CRAFTS_ONLY(6, 6),
	CRAFTS_HIDDEN(6, 6),
	REMOTE_SHOWN(6, 6),
	REMOTE_HIDDEN(6, 6),
	REMOTE(5, 5),
	REMOTE_TOP(6, 6),
	REMOTE_BOTTOM(6, 6);

	private static final ResourceLocation SHEET = ResourceLocation.fromNamespaceAndPath("engineered_computation", "textures/gui/common_gui.png");
	private static final int SHEET_WIDTH = 64;
	private static final int SHEET_HEIGHT = 128;
	private static final int CELL = 16;

	private final int width;
	private final int height;

	GuiIcon(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void draw(GuiGraphics graphics, int x, int y)
	{
		// JOBS_ACTIVE has ordinal 5, so it reads column 5 % 4 = 1 and row 5 / 4 = 1, giving u = 16
		// and v = 16. Reordering the constants moves icons to other cells.
		graphics.blit(SHEET, x, y, ordinal() % (SHEET_WIDTH / CELL) * CELL, ordinal() / (SHEET_WIDTH / CELL) * CELL,
			width, height, SHEET_WIDTH, SHEET_HEIGHT);
	}
}
