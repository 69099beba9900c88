/*
 * Shows a drop-down picker for the teletype's outlets, drawn over the terminal screen. The list
 * comes from the menu's client outlets and is filtered by the search box each time `shown()` is
 * called. `render` clamps the shared `scroll` offset. `lineAt` maps the cursor to a row, so
 * rendering and clicks use the same geometry. Picking an outlet sends a `TeletypeOutletPayload`
 * and sets `closed`, which the owner reads through `isClosed`.
 */
package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.network.ECPayloads;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.lwjgl.glfw.GLFW;

/**
 * The teletype's outlet picker: a small drop-down listing the declared
 * outlets by name, with a search box to filter a long list.
 */
final class OutletPicker {

    static final int WIDTH = 180;

    private static final int LINE_HEIGHT = 12;
    /**
     * Most rows visible at once; longer lists scroll.
     */
    private static final int LINES = 6;
    private static final int SEARCH_HEIGHT = 14;

    private final TerminalMenu menu;
    private final Font font;

    private final int x;
    private final int y;
    private final EditBox search;

    /**
     * Index into `shown()` of the top visible row. Only `render` clamps its upper end, so a scroll
     * past the end holds until the next frame.
     */
    private int scroll;
    /**
     * Set by Escape, by a click outside the box or by a pick, and never cleared, so a closed
     * picker is not reused.
     */
    private boolean closed;

    OutletPicker(TerminalMenu menu, Font font, int x, int y) {
        this.menu = menu;
        this.font = font;
        this.x = x;
        this.y = y;

        search = new EditBox(font, x + 4, y + 3, WIDTH - 8, 10,
                Component.m_237115_("gui.engineered_computation.teletype.search"));
        search.m_94182_(false);
        search.m_94199_(32);
        search.m_94202_(0xFFFFFF);
        search.m_257771_(Component.m_237115_("gui.engineered_computation.teletype.search")
                .m_130938_(style -> style.m_178520_(0x707070)));
        search.m_93692_(true);
        // The callback given to the box zeroes `scroll`, so the list starts again from its top.
        search.m_94151_(text -> scroll = 0);
    }

    boolean isClosed() {
        return closed;
    }

    /** Outlets passing the search, in the menu's order. */
    private List<TeletypeSlipPayload.Outlet> shown() {
        // An empty or blank filter keeps every outlet, because `contains("")` is true. Matching
        // ignores case and uses `Locale.ROOT`.
        String filter = search.m_94155_().strip().toLowerCase(Locale.ROOT);
        return menu.getClientOutlets().stream()
                .filter(outlet -> outlet.label().getString().toLowerCase(Locale.ROOT)
                        .contains(filter))
                .toList();
    }

    private int lines() {
        // Gives at least one row, so an empty result still has room for the "none" line. For
        // example, 3 matches give 3 rows and 10 matches give 6.
        return Math.max(1, Math.min(LINES, shown().size()));
    }

    private int height() {
        // With six rows this is 14 + 72 + 2 = 88 pixels, the search strip plus the rows plus a
        // 2-pixel pad.
        return SEARCH_HEIGHT + lines() * LINE_HEIGHT + 2;
    }

    private boolean isOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + height();
    }

    /** The shown-list offset under the cursor, or -1. */
    private int lineAt(double mouseX, double mouseY) {
        if (!isOver(mouseX, mouseY) || mouseY < y + SEARCH_HEIGHT) {
            return -1;
        }
        // The row counts from one pixel below the strip. For example, `mouseY = y + 27` gives (27
        // - 15) / 12 = row 1.
        int row = (int) ((mouseY - y - SEARCH_HEIGHT - 1) / LINE_HEIGHT);
        int index = scroll + row;
        // `row < lines()` excludes the bottom pad. The size check matters when no outlet matches,
        // since `lines()` is still 1 then.
        return row < lines() && index < shown().size() ? index : -1;
    }

    void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        List<TeletypeSlipPayload.Outlet> list = shown();
        int lines = lines();
        // With 10 matches and 6 rows, `scroll` stays within 0 to 4. When there are fewer matches
        // than rows, `size - lines` is negative and the result is 0.
        scroll = Math.max(0, Math.min(scroll, list.size() - lines));

        // Pushed here and popped at the end of `render`, so the 400 depth offset applies only to
        // the picker.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);

        // The outer fill is one pixel larger on each side, which leaves a grey border around the
        // dark body.
        graphics.m_280509_(x - 1, y - 1, x + WIDTH + 1, y + height() + 1, 0xFFA0A0A0);
        graphics.m_280509_(x, y, x + WIDTH, y + height(), 0xF0101010);
        graphics.m_280509_(x, y + SEARCH_HEIGHT - 1, x + WIDTH, y + SEARCH_HEIGHT, 0xFF505050);
        search.m_88315_(graphics, mouseX, mouseY, partialTick);

        if (list.isEmpty()) {
            graphics.m_280614_(font,
                    Component.m_237115_("gui.engineered_computation.teletype.search.none"),
                    x + 4, y + SEARCH_HEIGHT + 3, 0xA0A0A0, false);
        }

        int hovered = lineAt(mouseX, mouseY);
        // The first outlet of the unfiltered list counts as home and shows the "here" text instead
        // of a distance, even when it is filtered out.
        var home = menu.getClientOutlets().isEmpty() ? null : menu.getClientOutlets().get(0);
        for (int i = 0; i < Math.min(lines, list.size() - scroll); i++) {
            TeletypeSlipPayload.Outlet outlet = list.get(scroll + i);
            int lineY = y + SEARCH_HEIGHT + 1 + i * LINE_HEIGHT;
            if (scroll + i == hovered) {
                graphics.m_280509_(x + 1, lineY, x + WIDTH - 1, lineY + LINE_HEIGHT, 0x40FFFFFF);
            }

            // Distance to the right, the name fitted to what is left.
            String distance = outlet.equals(home)
                    ? Component.m_237115_("gui.engineered_computation.teletype.here").getString()
                    : Component.m_237110_("gui.engineered_computation.teletype.distance",
                    Math.round(Math.sqrt(outlet.pos().m_123331_(menu.getTerminalPos())))).getString();
            graphics.m_280056_(font, distance,
                    x + WIDTH - 4 - font.m_92895_(distance), lineY + 2, 0x8CC8FF, false);
            // The name gets `WIDTH` minus 4 pixels per side, minus a 4-pixel gap, minus the
            // distance text. A 20-pixel distance leaves 148 pixels. Chosen outlets are drawn in
            // gold.
            graphics.m_280649_(font, ECGui.fit(font, outlet.label(),
                            WIDTH - 8 - 4 - font.m_92895_(distance)),
                    x + 4, lineY + 2,
                    outlet.chosen() ? 0xFFD24A : 0xFFFFFF, false);
        }

        graphics.m_280168_().m_85849_();
    }

    boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Returns true even on a miss, so the picker takes every click while it is open.
        int line = lineAt(mouseX, mouseY);
        if (line >= 0) {
            pick(shown().get(line));
        } else if (!isOver(mouseX, mouseY)) {
            closed = true;   // outside: dismiss
        }
        return true;
    }

    boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (isOver(mouseX, mouseY)) {
            // Moves one row per scroll event whatever the delta's size, and never below zero.
            scroll = Math.max(0, scroll - (int) Math.signum(delta));
        }
        return true;
    }

    boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            closed = true;
        } else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter picks the first match, so typing enough to narrow the list to one outlet and
            // pressing Enter selects it.
            if (!shown().isEmpty()) {
                pick(shown().get(0));
            }
        } else {
            // Any other key goes to the search box; printable characters arrive separately through
            // `charTyped`.
            search.m_7933_(keyCode, scanCode, modifiers);
        }
        return true;
    }

    boolean charTyped(char codePoint, int modifiers) {
        return search.m_5534_(codePoint, modifiers);
    }

    private void pick(TeletypeSlipPayload.Outlet outlet) {
        // The menu's id goes with the position, so the server ignores the choice if another menu
        // is open by then.
        ECPayloads.sendToServer(new TeletypeOutletPayload(menu.f_38840_, outlet.pos()));
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
        closed = true;
    }
}
