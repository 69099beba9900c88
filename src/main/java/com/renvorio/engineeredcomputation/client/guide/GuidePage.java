package com.renvorio.engineeredcomputation.client.guide;

import net.minecraft.client.gui.GuiGraphics;

/**
 * One page of a guide.
 */
interface GuidePage {
    /**
     * The area a page's content is drawn in.
     */
    int WIDTH = 114;
    /**
     * ContentsPage works out how many entries fit from this height.
     */
    int HEIGHT = 117;

    void render(GuideScreen screen, GuiGraphics graphics, int x, int y, int mouseX, int mouseY, float partialTick);

    /**
     * Pages that take no clicks report the click as unhandled.
     */
    default boolean mouseClicked(GuideScreen screen, int x, int y, double mouseX, double mouseY) {
        return false;
    }

    default void mouseDragged(double dragX, double dragY) {
    }
}
