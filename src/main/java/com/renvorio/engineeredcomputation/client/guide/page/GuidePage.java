package com.renvorio.engineeredcomputation.client.guide.page;

import com.renvorio.engineeredcomputation.client.guide.GuideScreen;

import net.minecraft.client.gui.GuiGraphics;

/**
 * One page of the guide.
 *
 * <p>Every page draws inside the same {@code WIDTH * HEIGHT} region and is given the top-left
 * corner of it.
 */
public interface GuidePage {

    /** Width of the card every page draws in. */
    int WIDTH = 114;

    /** Height of the card every page draws in. */
    int HEIGHT = 117;

    /**
     * Draws the page.
     *
     * @param screen       the book it belongs to, for fonts, colours and {@link GuideScreen#goTo switching pages}
     * @param graphics     the render target
     * @param x            left edge of the card
     * @param y            top edge of the card
     * @param mouseX       cursor position, for tooltips and hover effects
     * @param mouseY       cursor position, for tooltips and hover effects
     * @param partialTick  time between ticks, for animation
     */
    void render(GuideScreen screen, GuiGraphics graphics, int x, int y, int mouseX, int mouseY, float partialTick);

    /**
     * A click on the card.
     *
     * @return {@code true} if the click did something
     */
    default boolean mouseClicked(GuideScreen screen, int x, int y, double mouseX, double mouseY) {
        // By default a page has nothing clickable and reports the click as unused, so the screen
        // can still act on it.
        return false;
    }

    /**
     * The cursor moving while a button is held down on the card.
     */
    default void mouseDragged(double dragX, double dragY) {
    }
}
