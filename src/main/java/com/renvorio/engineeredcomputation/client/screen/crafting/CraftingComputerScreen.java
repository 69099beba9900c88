/*
 * Draws a crafting computer's container screen and answers clicks and scrolls on it, reading the
 * order list that the menu keeps synced on the client. The terminal geometry (left edge leftPos +
 * 30, top topPos + 17, width imageWidth - 60, height 79) is worked out again in renderBg,
 * isOverArrow, lineAt and mouseScrolled, so all of them must change together. The lines helper
 * builds the tree rows; renderBg draws them and lineAt maps a cursor row back to an item. The
 * selected and scroll fields are clamped only while renderBg runs, so the click and scroll
 * handlers depend on a frame having been drawn since the list changed.
 */
package com.renvorio.engineeredcomputation.client.screen.crafting;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.client.gui.GuiIcon;
import com.renvorio.engineeredcomputation.crafting.computer.CraftingComputerMenu;
import com.renvorio.engineeredcomputation.crafting.order.CancelOrderPayload;
import com.renvorio.engineeredcomputation.crafting.order.OrderView;
import com.renvorio.engineeredcomputation.crafting.pattern.Pattern;
import com.renvorio.engineeredcomputation.crafting.pattern.PatternFloppyItem;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Crafting computer screen: eight pattern bays around a terminal that shows the crafting
 * tree of the selected order, with paging between orders, a cancel button and the elapsed
 * time. With no order running, the terminal lists what the loaded direct patterns make.
 */
public class CraftingComputerScreen extends AbstractContainerScreen<CraftingComputerMenu> {

    /**
     * ARGB colours for the terminal: background, divider rule, normal text and muted text.
     */
    private static final int SCREEN = 0xFF101814, RULE = 0xFF3E5246, TEXT = 0xFFD8E0D8, DIM = 0xFF8C9890;
    /**
     * Line colours: direct crafts, machine crafts, stored inputs, and the progress of a finished
     * step.
     */
    private static final int DIRECT = 0xFFFFD24A, MACHINE = 0xFFFF9A50, STORED = 0xFF8CC890, DONE = 0xFF55FF77;
    /**
     * Scale for the terminal's small text; widths measured unscaled are divided by this to get the
     * font width that fits a given on-screen span.
     */
    private static final float SMALL = 0.75f;
    /**
     * Pixel layout inside the terminal: row pitch, the tree's top offset, indent per depth level,
     * pager arrow size and the pager's top offset.
     */
    private static final int LINE_HEIGHT = 7, TREE_Y = 28, INDENT = 5, ARROW_SIZE = 7, PICKER_Y = 14;
    private static final int CANCEL_SIZE = 9;

    /** Which order the screen is showing — index into the synced list. */
    private int selected;
    /**
     * First tree line shown. It is clamped to 0..max(0, lines - rows) each frame in renderBg.
     */
    private int scroll;
    /** Order ids a cancel has been sent for; dropped once the order leaves the synced list. */
    private final Set<Integer> cancelling = new HashSet<>();

    /**
     * The panel is 176×194. With imageHeight 194, the inventory label sits at y 101.
     */
    public CraftingComputerScreen(CraftingComputerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 194;
        this.inventoryLabelY = imageHeight - 93;
    }

    /**
     * Tooltips are tried in order and the first match wins: an empty pattern bay, the cancel
     * button, the elapsed clock, a tree line with an item, and finally the default slot tooltip.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        // Empty bays and the header controls get their own tooltips.
        if (hoveredSlot != null && hoveredSlot.index < 8
                && !hoveredSlot.hasItem()) {
            // Only the first eight slots are bays; the message shows the bay as a 1-based number.
            graphics.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.engineered_computation.crafting_computer.bay",
                            hoveredSlot.index + 1),
                    Component.translatable("gui.engineered_computation.crafting_computer.bay.detail")
                            .withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
        } else if (isOverCancel(mouseX, mouseY)) {
            graphics.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.engineered_computation.jobs.cancel"),
                    Component.translatable("gui.engineered_computation.crafting_computer.cancel.detail")
                            .withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
        } else if (isOverElapsed(mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable(
                    "gui.engineered_computation.crafting_computer.elapsed",
                    elapsed(shownOrder())), mouseX, mouseY);
        } else {
            // This is null for header and empty-state lines, so those fall through to the default
            // tooltip.
            var bayItem = lineAt(mouseX, mouseY);
            if (bayItem != null) {
                graphics.renderTooltip(font, bayItem.displayStack(), mouseX, mouseY);
            } else {
                renderTooltip(graphics, mouseX, mouseY);
            }
        }
    }

    /**
     * The frame is drawn in this order: the panel, the slots, the terminal, the header, the pager,
     * the target line, the tree rows and the scrollbar.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        ECGui.panel(graphics, leftPos, topPos, imageWidth, imageHeight);

        for (Slot slot : menu.slots) {
            ECGui.slot(graphics, leftPos + slot.x - 1, topPos + slot.y - 1);
            // Empty bays show their 1-based number in the centre of the slot.
            if (slot.index < 8 && !slot.hasItem()) {
                graphics.drawCenteredString(font, Integer.toString(slot.index + 1),
                        leftPos + slot.x + 8, topPos + slot.y + 4, 0xFF9A9A9A);
            }
        }

        // The terminal spans x from leftPos + 30 to leftPos + 146, which is 116 px wide.
        int screenX = leftPos + 30, screenY = topPos + 17;
        int screenW = imageWidth - 60, screenH = 79;
        ECGui.sunken(graphics, screenX - 1, screenY - 1, screenW + 2, screenH + 2);
        graphics.fill(screenX, screenY, screenX + screenW, screenY + screenH, SCREEN);

        var orders = menu.getClientOrders();
        // This pulls the selection back into range when orders finish. With an empty list it gives
        // max(0, -1) = 0.
        selected = Math.max(0, Math.min(selected, orders.size() - 1));
        var order = orders.isEmpty() ? null : orders.get(selected);
        // Once the server drops an order, its id leaves the list, and this stops its cancel flag
        // from lasting forever.
        cancelling.removeIf(id -> orders.stream().noneMatch(o -> o.id() == id));
        var status = order == null ? StatusCode.OK : order.status();

        // Header: the status title, leaving room for the elapsed clock and cancel button.
        int titleWidth = screenW - 8;
        if (order != null) {
            String clock = elapsed(order);
            // The clock is right-aligned 3 px to the left of the cancel button, and the title may
            // use the space up to 7 px before the clock.
            int elapsedX = cancelX() - 3 - elapsedWidth(clock);
            drawSmall(graphics, Component.literal(clock).getVisualOrderText(), elapsedX, screenY + 5, DIM);
            titleWidth = elapsedX - screenX - 7;

            // The button is hidden while a cancel is pending, which also turns off isOverCancel.
            if (!cancelling.contains(order.id())) {
                ECGui.button(graphics, cancelX(), cancelY(), CANCEL_SIZE, CANCEL_SIZE,
                        isOverCancel(mouseX, mouseY));
                GuiIcon.CROSS_RED.draw(graphics, cancelX() + 2, cancelY() + 2);
            }
        }
        if (order != null && cancelling.contains(order.id())) {
            graphics.drawString(font, ECGui.fit(font,
                            Component.translatable("gui.engineered_computation.crafting_computer.cancelling"),
                            titleWidth), screenX + 4, screenY + 4, MACHINE, false);
        } else {
            graphics.drawString(font, ECGui.fit(font, status.title(), titleWidth),
                    screenX + 4, screenY + 4, status.colour(), false);
        }

        // Pager, only with several orders going.
        String pager = (selected + 1) + "/" + orders.size();
        // The pager takes up room in the target line only when there are two or more orders. Its
        // width is the text, plus two arrows, plus 8 px of padding.
        int pagerW = orders.size() > 1
                ? font.width(pager) + ARROW_SIZE * 2 + 8 : 0;
        if (orders.size() > 1) {
            int arrowY = screenY + PICKER_Y;
            int chipRight = screenX + screenW - 4;
            // The layout runs right to left: the right arrow is flush against chipRight, then
            // there is a 2 px gap, the page text, another 2 px gap and the left arrow. isOverArrow
            // repeats this arithmetic.
            int pageX = chipRight - ARROW_SIZE - font.width(pager) - 2;
            graphics.drawString(font, pager, pageX, screenY + PICKER_Y, DIM, false);
            arrow(graphics, chipRight - ARROW_SIZE, arrowY, false, isOverArrow(mouseX, mouseY, false));
            arrow(graphics, pageX - ARROW_SIZE - 2, arrowY, true, isOverArrow(mouseX, mouseY, true));
        }

        // An amount of 1234 is shown as "1,234× " followed by the target name.
        Component target = order == null
                ? Component.translatable("gui.engineered_computation.crafting_computer.idle")
                : Component.literal(String.format(Locale.ROOT, "%,d×", order.amount())
                        + " ").append(order.target().name());
        int targetWidth = screenW - 8 - pagerW;
        drawSmall(graphics, ECGui.fit(font, target, (int) (targetWidth / SMALL)),
                screenX + 4, screenY + 15, TEXT);

        graphics.fill(screenX + 3, screenY + TREE_Y - 4,
                screenX + screenW - 3, screenY + TREE_Y - 3, RULE);

        var lines = lines(order);
        int rows = rows();
        // If there are fewer lines than rows, the inner min goes negative and scroll ends up at 0.
        scroll = Math.max(0, Math.min(scroll, lines.size() - rows));
        for (int i = 0; i < Math.min(rows, lines.size() - scroll); i++) {
            var line = lines.get(scroll + i);
            int y = screenY + TREE_Y + i * LINE_HEIGHT;
            int indent = line.depth() * INDENT;

            // Progress in the right gutter; the name gets whatever is left of the row.
            int progressW = font.width(line.right());
            // The row width left after the indent is turned into unscaled font width. Then the
            // progress text and a 4 px gap are taken away. At depth 1 this gives (116 - 8 - 5) /
            // 0.75 = 137 before the subtraction.
            int nameMax = (int) ((screenW - 8 - indent) / SMALL) - progressW - 4;
            drawSmall(graphics, ECGui.fit(font, line.text(), nameMax),
                    screenX + 4 + indent, y, line.colour());
            // The progress text is right-aligned to 4 px inside the edge, using its width after
            // scaling.
            drawSmall(graphics, Component.literal(line.right()).getVisualOrderText(),
                    screenX + screenW - 4 - (int) (progressW * SMALL), y, line.rightColour());
        }

        // A 1 px scrollbar is drawn only when the tree overflows. The bar is 79 - 28 - 2 = 49 px
        // tall. With 14 lines, the thumb is 49 × 7 / 14 = 24 px and moves 25 px from the top as
        // scroll goes from 0 to 7.
        if (lines.size() > rows) {
            int barX = screenX + screenW - 2, barTop = screenY + TREE_Y;
            int barHeight = screenH - TREE_Y - 2;
            int thumb = Math.max(4, barHeight * rows / lines.size());
            int thumbAt = barTop + (barHeight - thumb) * scroll / Math.max(1, lines.size() - rows);
            graphics.fill(barX, thumbAt, barX + 1, thumbAt + thumb, DIM);
        }
    }

    /** Time since the order started, as h:mm:ss, or m:ss under an hour. */
    private String elapsed(OrderView order) {
        // Game time is counted in ticks at 20 per second, and a negative difference is clamped to
        // 0. For example, 4000 ticks gives 200 s, shown as "3:20", and 80000 ticks gives 4000 s,
        // shown as "1:06:40".
        long seconds = Math.max(0, minecraft.level.getGameTime() - order.started()) / 20;
        long minutes = seconds / 60 % 60, hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.ROOT, "%d:%02d", minutes, seconds % 60);
    }

    /** Width of the elapsed clock when drawn small. */
    private int elapsedWidth(String time) { return (int) Math.ceil(font.width(time) * SMALL); }

    /**
     * The 9 px button sits 4 px inside the terminal's right edge, at leftPos + 133, and 3 px below
     * its top.
     */
    private int cancelX() { return leftPos + 30 + imageWidth - 60 - 4 - CANCEL_SIZE; }
    private int cancelY() { return topPos + 17 + 3; }

    /**
     * This clamps its own index instead of relying on renderBg, because tooltips and clicks can
     * read it before the next frame has clamped selected.
     */
    @Nullable
    private OrderView shownOrder() {
        var orders = menu.getClientOrders();
        return orders.isEmpty() ? null : orders.get(Math.min(selected, orders.size() - 1));
    }

    /**
     * The hit box is the button's 9×9 square, and it is active only while a button is drawn for
     * the shown order.
     */
    private boolean isOverCancel(double mouseX, double mouseY) {
        var order = shownOrder();
        return order != null && !cancelling.contains(order.id())
                && mouseX >= cancelX() && mouseX < cancelX() + CANCEL_SIZE
                && mouseY >= cancelY() && mouseY < cancelY() + CANCEL_SIZE;
    }

    /** Hover target for the elapsed clock, left of the cancel button. */
    private boolean isOverElapsed(double mouseX, double mouseY) {
        // The box spans the clock's scaled width, ends 3 px left of the cancel button, and shares
        // the button's height.
        var order = shownOrder();
        if (order == null) return false;
        int right = cancelX() - 3;
        int left = right - elapsedWidth(elapsed(order));
        return mouseX >= left && mouseX < right
                && mouseY >= cancelY() && mouseY < cancelY() + CANCEL_SIZE;
    }

    /**
     * One rendered line. Mirrors {@code OrderView.Node} but carries resolved text and colour.
     */
    private record Line(int depth, Component text, int colour, String right, int rightColour,
                        ItemKey item) {}

    /**
     * The lines of an order's crafting tree: crafted steps are marked with "»" and show their
     * progress, stored inputs with "·". With no order, lists what the loaded direct patterns make.
     */
    private List<Line> lines(OrderView order) {
        // The list always has at least one entry, so the tree area is never blank.
        var out = new ArrayList<Line>();
        // No order selected: preview what the loaded patterns can make.
        if (order == null) {
            var craftable = new ArrayList<ItemKey>();
            // Only the eight bays are scanned, and only patterns in DIRECT mode count. Each one
            // adds its primary output, so two bays with the same output give two lines.
            for (int i = 0; i < 8; i++) {
                ItemStack filed = menu.slots.get(i).getItem();
                if (PatternFloppyItem.holds(filed, Pattern.Mode.DIRECT))
                    craftable.add(ItemKey.of(PatternFloppyItem.pattern(filed).primaryOutput()));
            }
            if (craftable.isEmpty()) {
                out.add(new Line(0,
                        Component.translatable("gui.engineered_computation.crafting_computer.no_patterns"),
                        DIM, "", DIM, null));
                // A null item means the message line gets no item tooltip.
                return out;
            }
            out.add(new Line(0, Component.translatable("gui.engineered_computation.crafting_computer.makes"),
                    DIM, "", DIM, null));
            for (var item : craftable)
                out.add(new Line(1, Component.literal("» ").append(item.displayStack().getHoverName()),
                        DIRECT, "", DIM, item));
            return out;
        }

        // Tree nodes are shown in the order the order view gives them, each indented by its own
        // depth.
        for (var node : order.tree()) {
            // The root node shows the order target's own name rather than a generic stack name,
            // provided the items match.
            var name = node.depth() == 0 && node.item().equals(order.target().item())
                    ? order.target().name()
                    : node.item().displayStack().getHoverName();
            var text = Component.literal((node.crafted() ? "» " : "· ")
                    + String.format(Locale.ROOT, "%,d ", node.amount())).append(name);
            int colour = !node.crafted() ? STORED
                    : node.machine() ? MACHINE : DIRECT;
            // A crafted step shows its progress rounded to a whole percent, so 0.456 becomes
            // "46%". Stored inputs show a translated label instead.
            String right = node.crafted()
                    ? Math.round(node.progress() * 100) + "%"
                    : Component.translatable("gui.engineered_computation.crafting_computer.stored").getString();
            int rightColour = node.crafted() && node.progress() >= 1 ? DONE : DIM;
            out.add(new Line(node.depth(), text, colour, right, rightColour, node.item()));
        }
        return out;
    }

    /** How many lines fit before the screen needs scrolling. */
    private int rows() {
        // 7 rows at 7 px each take 49 px, which fits the 51 px between the top of the tree and the
        // bottom of the terminal.
        return 7;
    }

    /**
     * Translating before scaling keeps the text's origin at (x, y) while the glyphs shrink. The
     * push/pop pair restores the pose so later drawing is not affected.
     */
    private void drawSmall(GuiGraphics graphics, FormattedCharSequence text,
                           int x, int y, int colour) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(SMALL, SMALL, 1);
        graphics.drawString(font, text, 0, 0, colour, false);
        graphics.pose().popPose();
    }

    /** A 4×7 chevron, pointing right, or left when mirrored. */
    private static void arrow(GuiGraphics graphics, int x, int y, boolean left, boolean lit) {
        // Each of the 4 columns is inset by reach pixels at the top and bottom. For a
        // right-pointing arrow, column 0 covers all 7 rows and column 3 covers a single row, which
        // forms the tip.
        int colour = lit ? 0xFFFFFFFF : DIM;
        for (int col = 0; col < 4; col++) {
            int reach = left ? 3 - col : col;
            graphics.fill(x + 1 + col, y + reach, x + 2 + col, y + ARROW_SIZE - reach, colour);
        }
    }

    /**
     * The hit box is one arrow wide, with 1 px of slack above and below. It mirrors the pager
     * layout in renderBg, so changing one means changing the other.
     */
    private boolean isOverArrow(double mouseX, double mouseY, boolean left) {
        var orders = menu.getClientOrders();
        if (orders.size() < 2) return false;
        int screenX = leftPos + 30, screenY = topPos + 17;
        int screenW = imageWidth - 60;
        String pager = (selected + 1) + "/" + orders.size();
        int chipRight = screenX + screenW - 4;
        int hitX = left ? chipRight - ARROW_SIZE - font.width(pager) - 2 - ARROW_SIZE - 2 : chipRight - ARROW_SIZE;
        return mouseX >= hitX && mouseX < hitX + ARROW_SIZE
                && mouseY >= screenY + PICKER_Y - 1 && mouseY < screenY + PICKER_Y + ARROW_SIZE + 1;
    }

    /** The item of the tree line under the cursor, for its tooltip. */
    private ItemKey lineAt(double mouseX, double mouseY) {
        int screenX = leftPos + 30, screenY = topPos + 17;
        int screenW = imageWidth - 60;
        int top = screenY + TREE_Y;
        // There is no check on the lower edge here. Rows past the visible count are rejected
        // further down.
        if (mouseX < screenX || mouseX >= screenX + screenW || mouseY < top) return null;
        int row = (int) ((mouseY - top) / LINE_HEIGHT);
        var orders = menu.getClientOrders();
        // This rebuilds the same lines renderBg drew, so the row index lines up with what is on
        // screen.
        var lines = lines(orders.isEmpty() ? null
                : orders.get(Math.min(selected, orders.size() - 1)));
        if (row >= rows() || scroll + row >= lines.size()) return null;
        return lines.get(scroll + row).item();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button acts. The cancel is marked locally before the packet is sent, which
        // hides the button at once and blocks repeat clicks.
        if (button == 0 && isOverCancel(mouseX, mouseY)) {
            var order = shownOrder();
            cancelling.add(order.id());
            PacketDistributor.sendToServer(
                    new CancelOrderPayload(menu.containerId, menu.pos(), order.id()));
            minecraft.getSoundManager().play(SimpleSoundInstance
                    .forUI(SoundEvents.UI_BUTTON_CLICK, 1));
            return true; // flagged, not removed — stays until the server drops the order
        } else if (button == 0 && (isOverArrow(mouseX, mouseY, true) || isOverArrow(mouseX, mouseY, false))) {
            int count = menu.getClientOrders().size();
            // Adding count - 1 steps back with wraparound: with 3 orders, going left from 0 gives
            // 2. The scroll resets because the new order has a different tree.
            selected = (selected + (isOverArrow(mouseX, mouseY, true) ? count - 1 : 1)) % count;
            scroll = 0;
            minecraft.getSoundManager().play(SimpleSoundInstance
                    .forUI(SoundEvents.UI_BUTTON_CLICK, 1));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int screenX = leftPos + 30, screenY = topPos + 17, screenW = imageWidth - 60, screenH = 79;
        if (scrollY != 0 && mouseX >= screenX && mouseX < screenX + screenW
                && mouseY >= screenY && mouseY < screenY + screenH) {
            // Scrolling up (positive scrollY) moves toward the first line. Only the lower bound is
            // enforced here; the upper one waits for the next renderBg.
            scroll = Math.max(0, scroll - (int) Math.signum(scrollY));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
