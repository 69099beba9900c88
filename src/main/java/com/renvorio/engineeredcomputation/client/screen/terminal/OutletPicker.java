package com.renvorio.engineeredcomputation.client.screen.terminal;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.terminal.teletype.TeletypeMenu;
import com.renvorio.engineeredcomputation.terminal.teletype.TeletypeOutletPayload;
import com.renvorio.engineeredcomputation.terminal.teletype.TeletypeSlipPayload;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The Teletype's search box and outlet list: a small pop-up that filters as
 * you type and sends the picked outlet to the server.
 *
 * <p>It is drawn as an overlay in the screen's own coordinate space.
 */
final class OutletPicker {

    static final int WIDTH = 180;
    /** The most rows it shows before it starts to scroll. */
    private static final int LINES = 6;
    private static final int LINE_HEIGHT = 12;
    private static final int SEARCH_HEIGHT = 14;

    private final TeletypeMenu menu;
    private final Font font;
    /** Top-left corner, in the screen's own coordinates. */
    private final int x;
    private final int y;
    private final EditBox search;

    private int scroll;
    private boolean closed;

    OutletPicker(TeletypeMenu menu, Font font, int x, int y) {
        this.menu = menu;
        this.font = font;
        this.x = x;
        this.y = y;

        // Inset inside the 14-pixel search strip, leaving room above the separator line.
        search = new EditBox(font, x + 4, y + 3, WIDTH - 8, SEARCH_HEIGHT - 4,
                Component.translatable("gui.engineered_computation.teletype.search"));
        search.setBordered(false);
        search.setMaxLength(32);
        search.setTextColor(0xFFFFFF);
        search.setHint(Component.translatable("gui.engineered_computation.teletype.search")
                .withColor(0x707070));
        search.setFocused(true);
        // Whatever the search matches is a different list to scroll.
        search.setResponder(text -> scroll = 0);
    }

    boolean isClosed() {
        return closed;
    }

    private List<TeletypeSlipPayload.Outlet> shown() {
        String query = search.getValue().strip().toLowerCase(Locale.ROOT);
        return menu.getClientOutlets().stream()
                .filter(outlet -> outlet.label().getString().toLowerCase(Locale.ROOT).contains(query))
                .toList();
    }

    private int lines() {
        // At least one line, so the empty list still has room for the "none" message.
        return Math.max(1, Math.min(LINES, shown().size()));
    }

    private int height() {
        // The extra two pixels are one above the rows and one below them.
        return SEARCH_HEIGHT + lines() * LINE_HEIGHT + 2;
    }

    private boolean isOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + height();
    }

    /** The index of the visible row under {@code mouseY}, or -1. */
    private int lineAt(double mouseX, double mouseY) {
        if (!isOver(mouseX, mouseY) || mouseY < y + SEARCH_HEIGHT) {
            return -1;
        }
        // Rows start one pixel below the search strip, as in render. The result includes scroll,
        // so it indexes shown() directly. With scroll 2, mouseY at y + 27 gives 2 + 12/12 = 3.
        int index = scroll + (int) ((mouseY - y - SEARCH_HEIGHT - 1) / LINE_HEIGHT);
        return index - scroll < lines() && index < shown().size() ? index : -1;
    }

    void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        List<TeletypeSlipPayload.Outlet> shown = shown();
        int lines = lines();
        // Keeps scroll within the list. With 10 matches and 6 lines it stays in 0..4. With no
        // matches, size minus lines is -1, and the outer max holds scroll at 0.
        scroll = Math.max(0, Math.min(scroll, shown.size() - lines));

        // Drawn above the rest of the screen.
        graphics.pose().pushPose();
        graphics.pose().translate(0, 0, 400);

        // A one-pixel border, then the panel.
        graphics.fill(x - 1, y - 1, x + WIDTH + 1, y + height() + 1, 0xFFA0A0A0);
        graphics.fill(x, y, x + WIDTH, y + height(), 0xF0101010);
        graphics.fill(x, y + SEARCH_HEIGHT - 1, x + WIDTH, y + SEARCH_HEIGHT, 0xFF505050);

        search.render(graphics, mouseX, mouseY, partialTick);
        if (shown.isEmpty()) {
            graphics.drawString(font, Component.translatable("gui.engineered_computation.teletype.search.none"),
                    x + 4, y + SEARCH_HEIGHT + 3, 0xA0A0A0, false);
        }

        int hovered = lineAt(mouseX, mouseY);
        // The first outlet in the menu's list is shown as "here".
        TeletypeSlipPayload.Outlet here = menu.getClientOutlets().isEmpty()
                ? null : menu.getClientOutlets().get(0);

        // Near the end of a scrolled list, fewer than the full lines may remain.
        for (int i = 0; i < Math.min(lines, shown.size() - scroll); i++) {
            TeletypeSlipPayload.Outlet outlet = shown.get(scroll + i);
            int lineY = y + SEARCH_HEIGHT + 1 + i * LINE_HEIGHT;

            if (scroll + i == hovered) {
                graphics.fill(x + 1, lineY, x + WIDTH - 1, lineY + LINE_HEIGHT, 0x40FFFFFF);
            }

            // Distance from the terminal, or "here" for the first outlet.
            String where = outlet.equals(here)
                    ? Component.translatable("gui.engineered_computation.teletype.here").getString()
                    : Component.translatable("gui.engineered_computation.teletype.distance",
                            Math.round(Math.sqrt(outlet.pos().distSqr(menu.getTerminalPos())))).getString();
            graphics.drawString(font, where, x + WIDTH - 4 - font.width(where), lineY + 2,
                    0x8CC8FF, false);

            // The label gets what the distance text leaves. That is 4 pixels each side plus a
            // 4-pixel gap.
            graphics.drawString(font, ECGui.fit(font, outlet.label(), WIDTH - 12 - font.width(where)),
                    x + 4, lineY + 2, outlet.chosen() ? 0xFFD24A : 0xFFFFFF, false);
        }

        graphics.pose().popPose();
    }

    boolean mouseClicked(double mouseX, double mouseY, int button) {
        int line = lineAt(mouseX, mouseY);
        if (line >= 0) {
            // line is already an index into the filtered list, not a visible row number.
            pick(shown().get(line));
        } else if (!isOver(mouseX, mouseY)) {
            // A click off the list dismisses it, and is not passed on.
            closed = true;
        }
        return true;
    }

    boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (isOver(mouseX, mouseY)) {
            // Moves one row per notch whatever the wheel's magnitude, and wheel-up moves toward
            // the top. Only the lower bound is kept here; render clamps the upper one.
            scroll = Math.max(0, scroll - (int) Math.signum(scrollY));
        }
        // Always swallowed, over the list or not: the popup is modal.
        return true;
    }

    boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            closed = true;
        } else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (!shown().isEmpty()) {
                // Enter picks the top match, so typing part of a name and pressing Enter is
                // enough.
                pick(shown().get(0));
            }
        } else {
            search.keyPressed(keyCode, scanCode, modifiers);
        }
        // Swallowed either way: while the picker is open, typing goes to it
        // and never to the Teletype beneath.
        return true;
    }

    boolean charTyped(char codePoint, int modifiers) {
        return search.charTyped(codePoint, modifiers);
    }

    private void pick(TeletypeSlipPayload.Outlet outlet) {
        PacketDistributor.sendToServer(new TeletypeOutletPayload(menu.containerId, outlet.pos()));
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        closed = true;
    }
}
