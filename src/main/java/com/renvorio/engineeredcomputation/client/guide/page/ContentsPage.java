package com.renvorio.engineeredcomputation.client.guide.page;

import com.renvorio.engineeredcomputation.client.guide.GuideScreen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A table of contents under a heading. Each entry jumps straight to the page named in it.
 */
public final class ContentsPage implements GuidePage {

    static final int ENTRY_HEIGHT = 11;
    private static final int FIRST_ENTRY_Y = 18;

    /**
     * How many entries fit on the page.
     */
    public static final int ENTRIES = 9;

    private static final int INDENT = 8;

    private final Component title;
    private final List<Entry> entries;

    /**
     * @param title   the page heading
     * @param entries what the table of contents lists, in reading order
     */
    public ContentsPage(Component title, List<Entry> entries) {
        this.title = title;
        // Copied so later changes to the caller's list never alter the page; List.copyOf also
        // throws on a null entry.
        this.entries = List.copyOf(entries);
    }

    @Override
    public void render(GuideScreen screen, GuiGraphics graphics, int x, int y,
                       int mouseX, int mouseY, float partialTick) {
        screen.drawTitle(graphics, title, x, y);

        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            // Sections sit INDENT pixels in, and the same amount comes off the width their label
            // may fill.
            int indent = entry.section() ? INDENT : 0;
            int entryX = x + indent;
            int entryY = y + FIRST_ENTRY_Y + i * ENTRY_HEIGHT;
            boolean hovered = isOver(i, x, y, mouseX, mouseY);

            Component label = Component.literal(entry.section() ? "\u00b7 " : "\u203a ").append(entry.label());
            if (hovered) {
                label = label.copy().withStyle(it -> it.withUnderlined(true));
            }
            screen.drawFitted(graphics, label, entryX, entryY, GuidePage.WIDTH - indent,
                    screen.linkColour(hovered));
        }
    }

    /**
     * The first row under the cursor takes the click; a click on no row returns false so it can be
     * handled elsewhere.
     */
    @Override
    public boolean mouseClicked(GuideScreen screen, int x, int y, double mouseX, double mouseY) {
        for (int i = 0; i < entries.size(); i++) {
            if (isOver(i, x, y, mouseX, mouseY)) {
                screen.goTo(entries.get(i).page());
                return true;
            }
        }
        return false;
    }

    private boolean isOver(int index, int x, int y, double mouseX, double mouseY) {
        int entryY = y + FIRST_ENTRY_Y + index * ENTRY_HEIGHT;
        // The hit box spans the full card width whatever the indent, and starts one pixel above
        // the text: row 0 covers y+17 up to y+28, exclusive, so rows never overlap.
        return mouseX >= x && mouseX < x + GuidePage.WIDTH
                && mouseY >= entryY - 1 && mouseY < entryY + ENTRY_HEIGHT - 1;
    }

    /**
     * One row of the table of contents.
     *
     * @param label   the text
     * @param page    the page it goes to
     * @param section whether it is indented under another entry
     */
    public record Entry(Component label, int page, boolean section) {
    }
}
