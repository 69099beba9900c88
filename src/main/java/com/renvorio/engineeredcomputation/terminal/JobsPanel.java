/*
 * Draws a scrollable list of the menu's client-side orders, and turns a click on a row's cancel
 * box into a cancel request to the server plus a click sound. render, tooltip and mouseClicked
 * repeat the same row geometry, so the hit boxes match what is drawn. scroll is shared among them:
 * mouseScrolled moves it and only render clamps it to the list, so the other methods read the
 * value from the latest render.
 */
package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.crafting.CancelOrderPayload;
import com.renvorio.engineeredcomputation.crafting.OrderSummary;
import com.renvorio.engineeredcomputation.network.ECPayloads;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/**
 * Lists the client's known crafting orders, one row each, with a progress
 * bar and a cancel button per order.
 */
final class JobsPanel {

    /**
     * rows() divides the panel height by this and drops any partial row; a height of 80 gives 4
     * rows.
     */
    private static final int ROW_HEIGHT = 18;
    private static final int CANCEL_SIZE = 9;
    private static final int BAR_WIDTH = 34;

    /** The "x" cancel glyph, 5x5. */
    private static final String[] CANCEL_ICON = {
            "#...#",
            ".#.#.",
            "..#..",
            ".#.#.",
            "#...#"};

    private final TerminalMenu menu;
    private final Font font;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    /**
     * Index of the first visible order.
     */
    private int scroll;

    JobsPanel(TerminalMenu menu, Font font, int x, int y, int width, int height) {
        this.menu = menu;
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    private int rows() {
        return height / ROW_HEIGHT;
    }

    void render(GuiGraphics graphics, int mouseX, int mouseY) {
        // Lift the whole panel in z so it draws over item icons rendered beneath it.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0, 0, 350);
        graphics.m_280509_(x, y, x + width, y + height, 0xFF101814);

        List<OrderSummary> orders = menu.getClientOrders();
        // With 10 orders and 4 rows, scroll stays within 0 to 6. With fewer orders than rows, the
        // upper bound goes negative and max pins scroll to 0.
        scroll = Math.max(0, Math.min(scroll, orders.size() - rows()));
        if (orders.isEmpty()) {
            graphics.m_280653_(font, Component.m_237115_("gui.engineered_computation.jobs.none"),
                    x + width / 2, y + height / 2 - 4, 0x8C9890);
        }

        // Draws at most rows() rows. With 10 orders, 4 rows and scroll 6, it shows orders 6 to 9.
        for (int i = 0; i < Math.min(rows(), orders.size() - scroll); i++) {
            OrderSummary order = orders.get(scroll + i);
            int rowY = y + i * ROW_HEIGHT + 1;
            ItemStack icon = order.target().icon(Minecraft.m_91087_().f_91073_.m_46467_());
            graphics.m_280480_(icon, x + 2, rowY);
            if (order.target().isTag()) ECGui.tagBadge(graphics, font, x + 2, rowY);

            // Name line (fitted, count leading), then a scaled-down status line.
            Component name = Component.m_237113_(String.format(Locale.ROOT, "%,d\u00d7 ", order.amount()))
                    .m_7220_(order.target().name());
            // Space left between the icon column and the bar, cancel box and 12 px of padding. A
            // width of 120 leaves 45 px.
            int textWidth = width - 20 - BAR_WIDTH - CANCEL_SIZE - 12;
            graphics.m_280649_(font, ECGui.fit(font, name, textWidth),
                    x + 20, rowY + 1, 0xE0E0E0, false);
            // The status line gets its own push and pop, so its 2/3 scale does not spill into the
            // following rows.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(x + 20, rowY + 10, 0);
            graphics.m_280168_().m_85841_(0.666f, 0.666f, 1);
            graphics.m_280614_(font, order.status().title(), 0, 0, order.status().colour(), false);
            graphics.m_280168_().m_85849_();

            // Places the bar just left of the cancel box. With x 0 and width 120, the bar spans 71
            // to 105 and the cancel box 109 to 118.
            int barX = x + width - BAR_WIDTH - CANCEL_SIZE - 6;
            graphics.m_280509_(barX, rowY + 5, barX + BAR_WIDTH, rowY + 10, 0xFF2A332E);
            // The filled part is round(34 × progress) pixels wide, so a progress of 0.5 fills 17
            // px.
            graphics.m_280509_(barX, rowY + 5, barX + Math.round(BAR_WIDTH * order.progress()),
                    rowY + 10, 0xFFFFD24A);

            int cancelX = x + width - CANCEL_SIZE - 2;
            boolean overCancel = isOver(mouseX, mouseY, cancelX, rowY + 3, CANCEL_SIZE, CANCEL_SIZE);
            ECGui.button(graphics, cancelX, rowY + 3, CANCEL_SIZE, CANCEL_SIZE, overCancel);
            ECGui.icon(graphics, cancelX + 2, rowY + 5, CANCEL_ICON, 0xFFFF8070);
        }
        // Pops the pose pushed at the start of render, undoing the z lift.
        graphics.m_280168_().m_85849_();
    }

    List<Component> tooltip(int mouseX, int mouseY) {
        List<OrderSummary> orders = menu.getClientOrders();
        // The cancel box is tested before the 16×16 icon; a point on neither gives an empty list.
        // The progress line shows round(progress × 100) as a percent.
        for (int i = 0; i < Math.min(rows(), orders.size() - scroll); i++) {
            int rowY = y + i * ROW_HEIGHT + 1;
            if (isOver(mouseX, mouseY, x + width - CANCEL_SIZE - 2, rowY + 3, CANCEL_SIZE, CANCEL_SIZE)) {
                return List.of(Component.m_237115_("gui.engineered_computation.jobs.cancel"));
            }
            if (isOver(mouseX, mouseY, x + 2, rowY, 16, 16)) {
                return List.of(orders.get(scroll + i).target().name(),
                        Component.m_237110_("gui.engineered_computation.jobs.progress",
                                Math.round(orders.get(scroll + i).progress() * 100)));
            }
        }
        return List.of();
    }

    /** Whether the point lies anywhere on the panel. */
    boolean isOver(double mouseX, double mouseY) {
        return isOver(mouseX, mouseY, x, y, width, height);
    }

    boolean mouseClicked(double mouseX, double mouseY) {
        List<OrderSummary> orders = menu.getClientOrders();
        // Same bounds as render, so only visible rows can be clicked.
        for (int i = 0; i < Math.min(rows(), orders.size() - scroll); i++) {
            int rowY = y + i * ROW_HEIGHT + 1;
            if (isOver(mouseX, mouseY, x + width - CANCEL_SIZE - 2, rowY + 3, CANCEL_SIZE, CANCEL_SIZE)) {
                OrderSummary order = orders.get(scroll + i);
                // Carries the menu's container id along with the order's computer and id.
                ECPayloads.sendToServer(
                        new CancelOrderPayload(
                                menu.f_38840_, order.computer(), order.id()));
                Minecraft.m_91087_().m_91106_().m_120367_(
                        SimpleSoundInstance.m_263171_(
                                SoundEvents.f_12490_, 1.0F));
                return true;
            }
        }
        // Any other click on the panel is consumed so it doesn't reach what lies beneath.
        return isOver(mouseX, mouseY);
    }

    /**
     * Moves one row per scroll event, whatever the scroll amount. A positive value moves toward
     * the top, stopping at 0; the bottom limit waits for the next render.
     */
    void mouseScrolled(double scrollY) {
        scroll = Math.max(0, scroll - (int) Math.signum(scrollY));
    }

    /**
     * Half-open box: the left and top edges count, the right and bottom edges do not, so boxes
     * that touch never share a pixel.
     */
    private static boolean isOver(double mouseX, double mouseY, int left, int top, int w, int h) {
        return mouseX >= left && mouseX < left + w && mouseY >= top && mouseY < top + h;
    }
}
