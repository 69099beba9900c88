/*
 * Draws an optional title and then pre-split lines top to bottom, each line moving the cursor down
 * by LINE_HEIGHT.
 */
package com.renvorio.engineeredcomputation.client.guide;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

/**
 * Optional heading plus wrapped body text.
 */
final class TextPage implements GuidePage {

    static final int LINE_HEIGHT = 9;
    static final int TITLE_LINES = 2;
    static final int LINES = 13;

    @Nullable
    private final Component title;
    private final List<FormattedCharSequence> lines;

    TextPage(@Nullable Component title, List<FormattedCharSequence> lines) {
        this.title = title;
        this.lines = lines;
    }

    @Override
    public void render(GuideScreen screen, GuiGraphics graphics,
            int left, int top, int mouseX, int mouseY, float partialTick) {
        int y = top;
        if (title != null) {
            screen.drawTitle(graphics, title, left, y);
            // A title always reserves two lines, 18 pixels, whether or not it actually wraps.
            y += TITLE_LINES * LINE_HEIGHT;
        }
        // The lines are drawn exactly as given, with no wrapping or clipping here.
        for (FormattedCharSequence line : lines) {
            graphics.m_280649_(screen.font(), line, left, y,
                    screen.textColour(), false);
            y += LINE_HEIGHT;
        }
    }
}
