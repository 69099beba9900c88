/*
 * Draws a scrollable list of the client's current orders over the terminal grid and turns clicks
 * on a row's cancel button into a cancel request to the server. Each of render, tooltip and
 * mouseClicked re-reads the menu's order list and walks the same visible window of rows, so the
 * cancel hit box and row spacing must stay identical across all three. Only render clamps scroll,
 * and the screen calls tooltip right after render, so tooltip works on the clamped offset.
 */
package com.renvorio.engineeredcomputation.client.screen.terminal;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.client.gui.GuiIcon;
import com.renvorio.engineeredcomputation.crafting.order.CancelOrderPayload;
import com.renvorio.engineeredcomputation.crafting.order.OrderSummary;
import com.renvorio.engineeredcomputation.terminal.floppy.FloppyTerminalMenu;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;

/** The floppy's jobs panel — drawn over the item grid, read from the client's order list every frame, cancel by click. */
final class JobsPanel {

    private static final int ROW_HEIGHT = 18;
    private static final int CANCEL_SIZE = 9;
    private static final int BAR_WIDTH = 34;

    private final FloppyTerminalMenu menu;
    private final Font font;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private int scroll;

    JobsPanel(FloppyTerminalMenu menu, Font font, int x, int y, int width, int height) {
        this.menu = menu;
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Whole rows only; a height of 90 gives 5 rows, and a remainder below 18 pixels is left blank.
     */
    private int rows() {
        return height / ROW_HEIGHT;
    }

    void render(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.pose().pushPose();
        // Above the grid items it covers, below its own tooltip.
        graphics.pose().translate(0, 0, 350);
        graphics.fill(x, y, x + width, y + height, 0xFF101814);

        final var orders = menu.getClientOrders();
        // Clamps to [0, size - rows]; 7 orders in 5 rows allow offsets 0 to 2, while 3 orders make
        // the upper bound negative and the max pins scroll to 0.
        scroll = Math.max(0, Math.min(scroll, orders.size() - rows()));
        if (orders.isEmpty()) {
            graphics.drawCenteredString(font, Component.translatable("gui.engineered_computation.jobs.none"),
                    x + width / 2, y + height / 2 - 4, 0x8C9890);
        }
        // Draws only the rows that exist below the offset: 7 orders with scroll 2 in 5 rows draw
        // orders 2 to 6.
        for (int i = 0; i < Math.min(rows(), orders.size() - scroll); i++) {
            final var order = orders.get(scroll + i);
            final int rowY = y + i * ROW_HEIGHT + 1;

            // Tagged targets get the tag badge.
            final var stack = order.target().icon(net.minecraft.client.Minecraft.getInstance().level.getGameTime());
            graphics.renderItem(stack, x + 2, rowY);
            if (order.target().isTag()) {
                ECGui.tagBadge(graphics, font, x + 2, rowY);
            }

            final var name = Component.literal(String.format(Locale.ROOT, "%,d× ", order.amount()))
                    .append(order.target().name());
            // Space left for the name after the icon column, bar, cancel button and gaps; the
            // screen's 180-wide panel gets 105 pixels.
            final int textWidth = width - 20 - BAR_WIDTH - CANCEL_SIZE - 12;
            graphics.drawString(font, ECGui.fit(font, name, textWidth), x + 20, rowY + 1, 0xE0E0E0, false);

            graphics.pose().pushPose();
            graphics.pose().translate(x + 20, rowY + 10, 0);
            // Shrinks the status line to about two thirds so it fits under the name within the
            // 18-pixel row.
            graphics.pose().scale(0.666F, 0.666F, 1.0F);
            graphics.drawString(font, order.status().title(), 0, 0, order.status().colour(), false);
            graphics.pose().popPose();

            // The bar sits just left of the cancel button, 6 pixels of gap and button width from
            // the right edge.
            final int barX = x + width - BAR_WIDTH - CANCEL_SIZE - 6;
            graphics.fill(barX, rowY + 5, barX + BAR_WIDTH, rowY + 10, 0xFF2A332E);
            // The fill scales with progress, so a progress of 0.5 fills 17 of the 34 pixels.
            graphics.fill(barX, rowY + 5, barX + Math.round(BAR_WIDTH * order.progress()), rowY + 10, 0xFFFFD24A);

            final int cancelX = x + width - CANCEL_SIZE - 2;
            ECGui.button(graphics, cancelX, rowY + 3, CANCEL_SIZE, CANCEL_SIZE,
                    isOver(mouseX, mouseY, cancelX, rowY + 3, CANCEL_SIZE, CANCEL_SIZE));
            GuiIcon.CROSS_RED.draw(graphics, cancelX + 2, rowY + 5);
        }
        graphics.pose().popPose();
    }

    /** The hovered row's cancel or progress tooltip, or none. */
    List<Component> tooltip(int mouseX, int mouseY) {
        final var orders = menu.getClientOrders();
        for (int i = 0; i < Math.min(rows(), orders.size() - scroll); i++) {
            final int rowY = y + i * ROW_HEIGHT + 1;
            // Same cancel box as render draws; it is checked before the icon box.
            if (isOver(mouseX, mouseY, x + width - CANCEL_SIZE - 2, rowY + 3, CANCEL_SIZE, CANCEL_SIZE)) {
                return List.of(Component.translatable("gui.engineered_computation.jobs.cancel"));
            }
            // Hovering the item icon shows the target name and progress as a whole percent, so
            // 0.424 reads as 42.
            if (isOver(mouseX, mouseY, x + 2, rowY, 16, 16)) {
                return List.of(orders.get(scroll + i).target().name(), Component.translatable(
                        "gui.engineered_computation.jobs.progress",
                        Math.round(orders.get(scroll + i).progress() * 100)));
            }
        }
        return List.of();
    }

    boolean isOver(double mouseX, double mouseY) {
        return isOver(mouseX, mouseY, x, y, width, height);
    }

    /** Sends a cancel and reports the click consumed; clicks on the panel body are swallowed too. */
    boolean mouseClicked(double mouseX, double mouseY) {
        final var orders = menu.getClientOrders();
        // Walks the same visible rows as render, so the index scroll + i picks the order whose
        // button was drawn there.
        for (int i = 0; i < Math.min(rows(), orders.size() - scroll); i++) {
            final int rowY = y + i * ROW_HEIGHT + 1;
            if (isOver(mouseX, mouseY, x + width - CANCEL_SIZE - 2, rowY + 3, CANCEL_SIZE, CANCEL_SIZE)) {
                final var order = orders.get(scroll + i);
                // Identifies the order by the menu's container id, the order's computer and its
                // id; the row stays until the client's order list changes.
                PacketDistributor.sendToServer(
                        new CancelOrderPayload(menu.containerId, order.computer(), order.id()));
                Minecraft.getInstance().getSoundManager().play(
                        SimpleSoundInstance.forUI(
                                SoundEvents.UI_BUTTON_CLICK, 1.0F));
                return true;
            }
        }
        // A miss on every cancel button still counts as consumed when inside the panel, so the
        // grid beneath never sees it.
        return isOver(mouseX, mouseY);
    }

    void mouseScrolled(double scrollY) {
        // Moves one row per scroll event regardless of its size, up for positive deltas; only the
        // lower bound is kept here, the upper bound is applied by the next render.
        scroll = Math.max(0, scroll - (int) Math.signum(scrollY));
    }

    private static boolean isOver(double mouseX, double mouseY, int left, int top, int w, int h) {
        // Half-open box, so a point on the right or bottom edge is outside.
        return mouseX >= left && mouseX < left + w && mouseY >= top && mouseY < top + h;
    }
}
