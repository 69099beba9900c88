package com.renvorio.engineeredcomputation.client.guide.page;

import com.renvorio.engineeredcomputation.client.guide.GuideScreen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

/**
 * A block of running text under an optional heading.
 */
public final class TextPage implements GuidePage {

    /** One wrapped line of text. */
    static final int LINE_HEIGHT = 9;

    /** Lines the heading takes up. */
    public static final int TITLE_LINES = 2;

    /**
     * Lines of text a page holds.
     */
    public static final int LINES = 13;

    @Nullable
    private final Component title;
    private final List<FormattedCharSequence> lines;

    /**
     * @param title the heading, or {@code null} to start straight in with the text
     * @param lines the wrapped lines that fill the page
     */
    public TextPage(@Nullable Component title, List<FormattedCharSequence> lines) {
        this.title = title;
        // The list is kept as given, not copied.
        this.lines = lines;
    }

    @Override
    public void render(GuideScreen screen, GuiGraphics graphics, int x, int y, int mouseX, int mouseY, float partialTick) {
        int line = y;
        if (title != null) {
            screen.drawTitle(graphics, title, x, line);
            // The heading takes two lines, 18 pixels, before the text starts.
            line += LINE_HEIGHT * TITLE_LINES;
        }
        // Draws every line given; nothing here stops at LINES, so callers must split text to fit
        // the card.
        for (FormattedCharSequence text : lines) {
            graphics.drawString(screen.font(), text, x, line, screen.textColour(), false);
            line += LINE_HEIGHT;
        }
    }
}
