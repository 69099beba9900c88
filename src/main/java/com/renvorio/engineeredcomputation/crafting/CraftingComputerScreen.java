/*
 * Draws the crafting computer's panel and the display between the bay columns, using the order
 * snapshots the menu holds on the client. Each frame, the background pass clamps the selected
 * order and the scroll, then builds the component lines with lines(). Hover tips, arrow clicks and
 * wheel scrolling work out from the same layout constants where the arrows and lines lie. The
 * arrow and line positions must match between drawing and hit testing, so a layout change has to
 * be made in both places.
 */
package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

public class CraftingComputerScreen extends AbstractContainerScreen<CraftingComputerMenu> {

    /**
     * Display colours: DIRECT marks lines made by a direct pattern, MACHINE by a machine pattern,
     * STORED lines taken from stock, and DONE a finished percentage.
     */
    private static final int SCREEN = 0xFF101814, RULE = 0xFF3E5246, TEXT = 0xFFD8E0D8, DIM = 0xFF8C9890;
    private static final int DIRECT = 0xFFFFD24A, MACHINE = 0xFFFF9A50, STORED = 0xFF8CC890, DONE = 0xFF55FF77;

    /**
     * Scale for the display's text; widths passed to ECGui.fit are divided by it because they are
     * measured before scaling.
     */
    private static final float SMALL = 0.75F;
    private static final int LINE_HEIGHT = 7;   // how the display spaces its lines, in smalltext pixels
    private static final int TREE_Y = 28;       // where the component list starts below the header
    private static final int INDENT = 5;        // indent per depth level of the component list
    private static final int ARROW_SIZE = 7;
    private static final int PICKER_Y = 14;     // the order picker row, under the header

    /**
     * Index of the shown order; it can go out of range when a new snapshot has fewer orders, so it
     * is clamped each frame.
     */
    private int selected;
    /**
     * Index of the first component line shown; the wheel only floors it at zero, and its upper
     * bound is set when drawing.
     */
    private int scroll;

    public CraftingComputerScreen(CraftingComputerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The sizes fit the menu's slots: the hotbar row sits at 112 + 58 = 170, so 194 leaves 8
        // px under its 16 px slots, and 101 is 11 px above INVENTORY_Y.
        f_97726_ = 176;
        f_97727_ = 194;
        f_97731_ = 101;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // What is the cursor on, and what to say about it.
        if (f_97734_ != null && f_97734_.f_40219_ < CraftingComputerState.PATTERN_SLOTS
                && !f_97734_.m_6657_()) {
            // An empty pattern bay gets a tip with its 1-based number and a gray detail line, in
            // place of a slot tip.
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237110_("gui.engineered_computation.crafting_computer.bay",
                            f_97734_.f_40219_ + 1),
                    Component.m_237115_("gui.engineered_computation.crafting_computer.bay.detail")
                            .m_130940_(ChatFormatting.GRAY)), mouseX, mouseY);
        } else {
            // Otherwise an item line in the display shows that item's tooltip; idle header lines
            // carry no item, so they fall through.
            ItemKey line = lineAt(mouseX, mouseY);
            if (line != null) {
                graphics.m_280153_(f_96547_, line.displayStack(), mouseX, mouseY);
            } else {
                m_280072_(graphics, mouseX, mouseY);
            }
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        ECGui.panel(graphics, f_97735_, f_97736_, f_97726_, f_97727_);

        // Every slot's frame; empty pattern bays are labelled with their number.
        for (Slot slot : f_97732_.f_38839_) {
            // Frames are drawn one pixel up and left of the slot position, because the menu places
            // each bay slot one pixel inside its frame.
            ECGui.slot(graphics, f_97735_ + slot.f_40220_ - 1, f_97736_ + slot.f_40221_ - 1);
            // The menu adds the bays first, so slot indices below PATTERN_SLOTS are exactly the
            // bays.
            if (slot.f_40219_ < CraftingComputerState.PATTERN_SLOTS && !slot.m_6657_()) {
                graphics.m_280137_(f_96547_, Integer.toString(slot.f_40219_ + 1),
                        f_97735_ + slot.f_40220_ + 8, f_97736_ + slot.f_40221_ + 4, 0xFF9A9A9A);
            }
        }

        int x = f_97735_ + CraftingComputerMenu.DISPLAY_X, y = f_97736_ + CraftingComputerMenu.DISPLAY_Y;
        int width = CraftingComputerMenu.DISPLAY_WIDTH, height = CraftingComputerMenu.DISPLAY_HEIGHT;
        ECGui.sunken(graphics, x - 1, y - 1, width + 2, height + 2);
        graphics.m_280509_(x, y, x + width, y + height, SCREEN);

        List<OrderView> orders = f_97732_.getClientOrders();
        // With an empty list, min gives -1 and max lifts it to 0, and order stays null; with 3
        // orders and selected 5 it becomes 2.
        selected = Math.max(0, Math.min(selected, orders.size() - 1));
        OrderView order = orders.isEmpty() ? null : orders.get(selected);

        // Row 1: the status, left. Row 2: what it is doing, left; which one of how many, right.
        StatusCode status = order == null ? StatusCode.OK : order.status();
        graphics.m_280649_(f_96547_, ECGui.fit(f_96547_, status.title(), width - 8), x + 4, y + 4,
                status.colour(), false);
        String page = (selected + 1) + "/" + orders.size();
        // Space kept free for the picker: the page text plus 14 for the two arrows and 8 for gaps;
        // zero with one order, so the subtitle gets the full width.
        int picker = orders.size() > 1 ? f_96547_.m_92895_(page) + 14 + 8 : 0;
        if (orders.size() > 1) {
            // Laid out right to left: a 4 px margin, the right arrow, a 2 px gap, then the page
            // text; isOverArrow repeats this sum.
            int pageX = x + width - 4 - ARROW_SIZE - f_96547_.m_92895_(page) - 2;
            graphics.m_280056_(f_96547_, page, pageX, y + PICKER_Y, DIM, false);
            arrow(graphics, x + width - 4 - ARROW_SIZE, y + PICKER_Y, false, isOverArrow(mouseX, mouseY, false));
            arrow(graphics, pageX - ARROW_SIZE - 2, y + PICKER_Y, true, isOverArrow(mouseX, mouseY, true));
        }
        Component subtitle = order == null
                ? Component.m_237115_("gui.engineered_computation.crafting_computer.idle")
                : Component.m_237113_(String.format(Locale.ROOT, "%,d× ", order.amount())).m_7220_(order.target().name());
        // With one order the subtitle may take (116 - 8) / 0.75 = 144 unscaled pixels.
        drawSmall(graphics, ECGui.fit(f_96547_, subtitle, (int) ((width - 8 - picker) / SMALL)),
                x + 4, y + PICKER_Y + 1, TEXT);

        // A one-pixel rule at y + 24 splits the header from the component list.
        graphics.m_280509_(x + 3, y + LINE_HEIGHT * 3 + 3, x + width - 3, y + LINE_HEIGHT * 3 + 4, RULE);

        List<Line> lines = lines(order);
        int rows = rows();
        // rows() is (79 - 28) / 7 = 7, so with 10 lines scroll stays within 0..3, and with fewer
        // lines than rows the negative bound is lifted to 0.
        scroll = Math.max(0, Math.min(scroll, lines.size() - rows));
        for (int i = 0; i < Math.min(rows, lines.size() - scroll); i++) {
            Line line = lines.get(scroll + i);
            int lineY = y + TREE_Y + i * LINE_HEIGHT;
            int indent = line.depth() * INDENT;
            int labelWidth = f_96547_.m_92895_(line.right());
            // The fit width is in unscaled pixels, so the right label's unscaled width plus a 4 px
            // gap is taken off before it is scaled down.
            drawSmall(graphics, ECGui.fit(f_96547_, line.text(), (int) ((width - 8 - indent) / SMALL) - labelWidth - 4),
                    x + 4 + indent, lineY, line.colour());
            // The label's scaled width is subtracted from the right margin, so the label ends 4 px
            // from the display's edge.
            drawSmall(graphics, Component.m_237113_(line.right()).m_7532_(),
                    x + width - 4 - (int) (labelWidth * SMALL), lineY, line.rightColour());
        }
        if (lines.size() > rows) { // a scrollbar hint
            int track = height - TREE_Y - 2;
            // The track is 79 - 28 - 2 = 49 px; with 14 lines the thumb is 49 * 7 / 14 = 24 px,
            // and at the last scroll of 7 it sits 25 px down, flush with the bottom.
            int thumb = Math.max(LINE_HEIGHT - 3, track * rows / lines.size());
            int thumbY = y + TREE_Y + (track - thumb) * scroll / Math.max(1, lines.size() - rows);
            graphics.m_280509_(x + width - 2, thumbY, x + width - 1, thumbY + thumb, DIM);
        }

    }

    /** One line of the component list. {@code item} is what the line shows, for hover tips. */
    private record Line(int depth, Component text, int colour, String right, int rightColour, ItemKey item) {}

    /**
     * With an order, one line per tree node; without one, a list of what the bays could make.
     */
    private List<Line> lines(OrderView order) {
        List<Line> lines = new ArrayList<>();
        if (order != null) {
            for (OrderView.Node node : order.tree()) {
                // Name the root by what the order was asked for; deeper lines by their item's name.
                Component name = node.depth() == 0 && node.item().equals(order.target().item())
                        ? order.target().name() : node.item().displayStack().m_41786_();
                Component text = Component.m_237113_((node.crafted() ? "» " : "· ")
                        + String.format(Locale.ROOT, "%,d ", node.amount())).m_7220_(name);
                int colour = !node.crafted() ? STORED : node.machine() ? MACHINE : DIRECT;
                // The percent is rounded, so a progress of 0.996 already reads 100% but only turns
                // DONE once it reaches 1.
                String right = node.crafted()
                        ? Math.round(node.progress() * 100) + "%"
                        : Component.m_237115_("gui.engineered_computation.crafting_computer.stored").getString();
                lines.add(new Line(node.depth(), text, colour, right,
                        node.crafted() && node.progress() >= 1 ? DONE : DIM, node.item()));
            }
            return lines;
        }
        // Idle: show what this computer could make if the player ordered it. No counts here; the order
        // is what fixes a number.
        List<ItemKey> makes = new ArrayList<>();
        // Only direct patterns are listed, one line per bay, so the same output in two bays
        // appears twice.
        for (int i = 0; i < CraftingComputerState.PATTERN_SLOTS; i++) {
            ItemStack floppy = f_97732_.f_38839_.get(i).m_7993_();
            if (PatternFloppyItem.holds(floppy, Pattern.Mode.DIRECT)) {
                makes.add(ItemKey.of(PatternFloppyItem.pattern(floppy).primaryOutput()));
            }
        }
        // Lines with a null item give no hover tip in lineAt.
        if (makes.isEmpty()) {
            lines.add(new Line(0, Component.m_237115_(
                    "gui.engineered_computation.crafting_computer.no_patterns"), DIM, "", DIM, null));
        } else {
            lines.add(new Line(0, Component.m_237115_(
                    "gui.engineered_computation.crafting_computer.makes"), DIM, "", DIM, null));
            for (ItemKey item : makes) {
                lines.add(new Line(1, Component.m_237113_("» ").m_7220_(item.displayStack().m_41786_()),
                        DIRECT, "", DIM, item));
            }
        }
        return lines;
    }

    /** Lines that fit on the display. */
    private int rows() {
        // 79 - 28 = 51 pixels of list, which is 7 whole lines of 7 px.
        return (CraftingComputerMenu.DISPLAY_HEIGHT - TREE_Y) / LINE_HEIGHT;
    }

    /** Draws {@code text} at {@link #SMALL} of its size, so more text fits on the display. */
    private void drawSmall(GuiGraphics graphics, FormattedCharSequence text,
                           int x, int y, int colour) {
        // Push, move and scale the pose, draw at the origin, then pop so later drawing is not
        // scaled.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(SMALL, SMALL, 1.0F);
        // 0, 0: the pose already moved there.
        graphics.m_280649_(f_96547_, text, 0, 0, colour, false);
        graphics.m_280168_().m_85849_();
    }

    private static void arrow(GuiGraphics graphics, int x, int y, boolean left, boolean hovered) {
        int colour = hovered ? 0xFFFFFFFF : DIM;
        // Draws four one-pixel columns; for the right arrow column i spans y + i to y + 7 - i, so
        // column 0 is 7 px tall and column 3 is 1 px, giving a point on the right; the left arrow
        // reverses this.
        for (int i = 0; i < (ARROW_SIZE + 1) / 2; i++) {
            int reach = left ? (ARROW_SIZE + 1) / 2 - 1 - i : i;
            graphics.m_280509_(x + 1 + i, y + reach, x + 2 + i, y + ARROW_SIZE - reach, colour);
        }
    }

    /** The picker arrows only exist for more than one order. */
    private boolean isOverArrow(double mouseX, double mouseY, boolean left) {
        List<OrderView> orders = f_97732_.getClientOrders();
        // Same condition as the drawing, so hidden arrows cannot be clicked.
        if (orders.size() < 2) return false;
        int x = f_97735_ + CraftingComputerMenu.DISPLAY_X, y = f_97736_ + CraftingComputerMenu.DISPLAY_Y;
        String page = (selected + 1) + "/" + orders.size();
        int rightArrow = x + CraftingComputerMenu.DISPLAY_WIDTH - 4 - ARROW_SIZE;
        // Matches the drawing: pageX - ARROW_SIZE - 2 expands to this same sum.
        int leftArrow = rightArrow - f_96547_.m_92895_(page) - 2 - ARROW_SIZE - 2;
        int arrowX = left ? leftArrow : rightArrow;
        // The hit box reaches one pixel above and below the arrow.
        return mouseX >= arrowX && mouseX < arrowX + ARROW_SIZE
                && mouseY >= y + PICKER_Y - 1 && mouseY < y + PICKER_Y + ARROW_SIZE + 1;
    }

    /** The item under the cursor in the component list, if the cursor is over one. */
    private ItemKey lineAt(double mouseX, double mouseY) {
        int x = f_97735_ + CraftingComputerMenu.DISPLAY_X, y = f_97736_ + CraftingComputerMenu.DISPLAY_Y + TREE_Y;
        if (mouseX < x || mouseX >= x + CraftingComputerMenu.DISPLAY_WIDTH || mouseY < y) return null;
        // Rows are 7 px from the top of the list, so a cursor 15 px below it is on row 2, that is,
        // line scroll + 2.
        int row = (int) ((mouseY - y) / LINE_HEIGHT);
        List<OrderView> orders = f_97732_.getClientOrders();
        // The lines are rebuilt here rather than kept from drawing; selected is capped in case the
        // list shrank since the last frame.
        List<Line> lines = lines(orders.isEmpty() ? null
                : orders.get(Math.min(selected, orders.size() - 1)));
        return row < rows() && scroll + row < lines.size()
                ? lines.get(scroll + row).item() : null;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && (isOverArrow(mouseX, mouseY, true) || isOverArrow(mouseX, mouseY, false))) {
            int count = f_97732_.getClientOrders().size();
            // Adding count - 1 steps back one with wraparound: with 3 orders, going left from 0
            // gives 2, and going right from 2 gives 0.
            selected = (selected + (isOverArrow(mouseX, mouseY, true) ? count - 1 : 1)) % count;
            // The new order's list starts at its top.
            scroll = 0;
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int x = f_97735_ + CraftingComputerMenu.DISPLAY_X, y = f_97736_ + CraftingComputerMenu.DISPLAY_Y;
        if (delta != 0 && mouseX >= x && mouseX < x + CraftingComputerMenu.DISPLAY_WIDTH
                && mouseY >= y && mouseY < y + CraftingComputerMenu.DISPLAY_HEIGHT) {
            // Moving the wheel up lowers the scroll by one line, floored at zero; the upper limit
            // is set on the next draw.
            this.scroll = Math.max(0, this.scroll - (int) Math.signum(delta));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }
}
