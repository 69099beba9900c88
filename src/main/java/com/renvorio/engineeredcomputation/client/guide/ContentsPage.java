package com.renvorio.engineeredcomputation.client.guide;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The contents page of a guide: chapters and sections, each turning to its page when clicked.
 */
final class ContentsPage implements GuidePage {
    /**
     * One line of the contents: its label, the page it turns to, and whether it is indented as a section.
     */
    record Entry(Component label, int page, boolean section) {}

    static final int ENTRY_HEIGHT = 11;

    private static final int FIRST_ENTRY_Y = 18;

    /**
     * What fits between the title and the page foot.
     */
    static final int ENTRIES = (GuidePage.HEIGHT - FIRST_ENTRY_Y) / ENTRY_HEIGHT;

    private static final int INDENT = 8;

    private final Component title;
    private final List<Entry> entries;

    ContentsPage(Component title, List<Entry> entries) {
        this.title = title;
        // Copied, so later changes to the caller's list do not reach this page.
        this.entries = List.copyOf(entries);
    }

    @Override
    public void render(GuideScreen screen, GuiGraphics graphics, int x, int y, int mouseX, int mouseY, float partialTick) {
        screen.drawTitle(graphics, title, x, y);
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            int indent = entry.section() ? INDENT : 0;
            boolean hovered = isOver(i, x, y, mouseX, mouseY);
            // Sections are indented beneath their chapter.
            Component label = Component.m_237113_(entry.section() ? "· " : "› ").m_7220_(entry.label());
            if (hovered) {
                label = label.m_6881_().m_130938_(style -> style.m_131162_(true));
            }
            screen.drawFitted(graphics, label, x + indent, y + FIRST_ENTRY_Y + i * ENTRY_HEIGHT,
                GuidePage.WIDTH - indent, screen.linkColour(hovered));
        }
    }

    @Override
    public boolean mouseClicked(GuideScreen screen, int x, int y, double mouseX, double mouseY) {
        for (int i = 0; i < entries.size(); i++) {
            if (isOver(i, x, y, mouseX, mouseY)) {
                // Entry pages are indices into the whole guide, already shifted past the contents
                // pages.
                screen.goTo(entries.get(i).page());
                return true;
            }
        }
        return false;
    }

    private boolean isOver(int index, int x, int y, double mouseX, double mouseY) {
        int entryY = y + FIRST_ENTRY_Y + index * ENTRY_HEIGHT;
        // Each row's box starts one pixel above its text and is ENTRY_HEIGHT tall, so rows tile
        // without gap or overlap. The full width counts, whatever the indent.
        return mouseX >= x && mouseX < x + GuidePage.WIDTH
            && mouseY >= entryY - 1 && mouseY < entryY + ENTRY_HEIGHT - 1;
    }
}
