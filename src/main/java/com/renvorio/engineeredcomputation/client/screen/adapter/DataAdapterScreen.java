/*
 * Draws the adapter's container screen and turns clicks on its own controls into numbered
 * inventory-button clicks, leaving every setting to the menu. Each frame renderBg draws the panel,
 * slots, status readout, power switch, filter-mode toggle and two stepper rows from the menu's
 * current values, and renderLabels adds the row labels. render lets renderOwnTooltip try the
 * control tooltips first and falls back to the item tooltip only when none applies. Drawing,
 * tooltips and clicks share isOver and the same layout constants, so the drawn and clickable
 * rectangles stay aligned when a constant changes.
 */
package com.renvorio.engineeredcomputation.client.screen.adapter;

import com.renvorio.engineeredcomputation.adapter.AdapterFilter;
import com.renvorio.engineeredcomputation.adapter.AdapterKind;
import com.renvorio.engineeredcomputation.adapter.AdapterSpeed;
import com.renvorio.engineeredcomputation.adapter.AdapterStatus;
import com.renvorio.engineeredcomputation.adapter.DataAdapterBlock;
import com.renvorio.engineeredcomputation.adapter.DataAdapterMenu;
import com.renvorio.engineeredcomputation.client.gui.ECGui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * GUI for the data adapter: the filter slot with its filter-mode toggle, a two-line status
 * readout, +/- steppers for the items per move and the ticks between moves (shown beside the
 * limits of this adapter's era), an on/off power switch, and the player's inventory. All values
 * are server state: buttons send inventory-button clicks and the menu supplies the displayed values.
 */
public class DataAdapterScreen extends AbstractContainerScreen<DataAdapterMenu> {
    /**
     * Layout positions are offsets from the panel's top-left corner (leftPos, topPos), which is
     * also what isOver expects.
     */
    private static final int STATUS_X = 42, STATUS_Y = 17, STATUS_WIDTH = 100, STATUS_HEIGHT = 26;
    /**
     * A stepper row is a BUTTON-square minus button, a VALUE_WIDTH gap for the number, then a plus
     * button, so minus sits at x 58 and plus at 58 + 11 + 22 = 91; row 1 is ROW_STEP lower.
     */
    private static final int ROW_Y = 48, ROW_STEP = 13, STEPPER_X = 58, BUTTON = 11, VALUE_WIDTH = 22;
    private static final float SMALL = 0.75F;
    private static final int POWER_WIDTH = 24, POWER_HEIGHT = 14, POWER_X = 144, POWER_Y = 23;
    private static final int MODE_X = 4, MODE_Y = 28;

    /**
     * The inventory label moves to y 77, below the stepper rows, which end at 48 + 13 + 11 = 72.
     */
    public DataAdapterScreen(DataAdapterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 170;
        this.inventoryLabelY = 77;
    }

    /**
     * Falls back to a speed of (1, 1) when the menu has no block or the era has no speed, so the
     * max/min labels can still be drawn.
     */
    private AdapterSpeed speed() {
        DataAdapterBlock block = this.menu.block();
        return block == null ? new AdapterSpeed(1, 1) : AdapterSpeed.of(block.getEra()).orElse(new AdapterSpeed(1, 1));
    }

    /**
     * A missing block counts as an importer, because only an EXPORTER kind returns true.
     */
    private boolean exporter() {
        DataAdapterBlock block = this.menu.block();
        return block != null && block.getKind() == AdapterKind.EXPORTER;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The item tooltip is drawn only when no custom tooltip was, so two tooltips never
        // overlap.
        if (!renderOwnTooltip(graphics, mouseX, mouseY)) {
            renderTooltip(graphics, mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos, y = this.topPos;
        ECGui.panel(graphics, x, y, this.imageWidth, this.imageHeight);
        for (Slot slot : this.menu.slots) {
            ECGui.slot(graphics, x + slot.x - 1, y + slot.y - 1);
        }
        // Status readout: the run state as a coloured heading, the reason beneath it.
        ECGui.sunken(graphics, x + STATUS_X - 1, y + STATUS_Y - 1, STATUS_WIDTH + 2, STATUS_HEIGHT + 2);
        // The dark fill sits one pixel inside the sunken frame, which is drawn two pixels larger
        // on each axis.
        graphics.fill(x + STATUS_X, y + STATUS_Y, x + STATUS_X + STATUS_WIDTH, y + STATUS_Y + STATUS_HEIGHT, 0xFF101814);
        AdapterStatus status = this.menu.getStatus();
        drawFitted(graphics, status.title(), x + STATUS_X + 4, y + STATUS_Y + 3, STATUS_WIDTH - 8, status.colour());
        // The detail is drawn scaled down, so it wraps at the unscaled equivalent of the readout width.
        List<FormattedCharSequence> lines = this.font.split(status.detail(), (int) ((STATUS_WIDTH - 8) / SMALL));
        // At most two detail lines fit under the title; any further wrapped lines are dropped here
        // but still appear in the status tooltip.
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            drawSmall(graphics, lines.get(i), x + STATUS_X + 4, y + STATUS_Y + 13 + i * 6, 0xA0B8A8);
        }
        // Power switch: green and "ON" while running, red and "OFF" when switched off.
        ECGui.button(graphics, x + POWER_X, y + POWER_Y, POWER_WIDTH, POWER_HEIGHT, isOverPower(mouseX, mouseY));
        Component power = Component.translatable(this.menu.isEnabled()
                ? "gui.engineered_computation.adapter.on" : "gui.engineered_computation.adapter.off");
        // A y offset of (14 - 8) / 2 = 3 centres an 8-pixel line in the 14-pixel switch.
        graphics.drawCenteredString(this.font, power, x + POWER_X + POWER_WIDTH / 2 + 1, y + POWER_Y + (POWER_HEIGHT - 8) / 2,
                this.menu.isEnabled() ? 0x6CFF7C : 0xFF6A5A);
        ECGui.filterMode(graphics, x + MODE_X, y + MODE_Y, this.menu.isBlocking(), isOverMode(mouseX, mouseY));
        // The two programmable settings, shown beside this adapter's era limits.
        AdapterSpeed speed = speed();
        stepper(graphics, 0, this.menu.itemsPerMove(), mouseX, mouseY);
        stepper(graphics, 1, this.menu.ticksBetween(), mouseX, mouseY);
        // Limit labels start 6 pixels past the plus button's right edge: 58 + 22 + 22 + 6 = 108.
        graphics.drawString(this.font, Component.translatable("gui.engineered_computation.adapter.max", speed.items()),
                x + STEPPER_X + BUTTON * 2 + VALUE_WIDTH + 6, y + ROW_Y + 2, 0x707070, false);
        graphics.drawString(this.font, Component.translatable("gui.engineered_computation.adapter.min", speed.ticks()),
                x + STEPPER_X + BUTTON * 2 + VALUE_WIDTH + 6, y + ROW_Y + ROW_STEP + 2, 0x707070, false);
    }

    /**
     * Draws minus for i = 0 and plus for i = 1, then the value centred in the gap. Hover is tested
     * by turning the absolute button position back into a panel offset, since isOver adds leftPos
     * and topPos itself.
     */
    private void stepper(GuiGraphics graphics, int row, int value, int mouseX, int mouseY) {
        int x = this.leftPos + STEPPER_X, y = this.topPos + ROW_Y + row * ROW_STEP;
        for (int i = 0; i < 2; i++) {
            int bx = x + i * (BUTTON + VALUE_WIDTH);
            boolean hot = isOver(mouseX, mouseY, bx - this.leftPos, y - this.topPos, BUTTON, BUTTON);
            ECGui.button(graphics, bx, y, BUTTON, BUTTON, hot);
            graphics.drawCenteredString(this.font, i == 0 ? "-" : "+", bx + BUTTON / 2 + 1, y + 2, 0xFFFFFF);
        }
        String text = Integer.toString(value);
        // Centring example: a value 10 pixels wide starts at 58 + 11 + (22 - 10) / 2 + 1 = 76.
        graphics.drawString(this.font, text, x + BUTTON + (VALUE_WIDTH - this.font.width(text)) / 2 + 1, y + 2, 0x404040, false);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Labels here are drawn relative to the panel, so x 8 needs no leftPos.
        super.renderLabels(graphics, mouseX, mouseY);
        graphics.drawString(this.font, Component.translatable("gui.engineered_computation.adapter.items"),
                8, ROW_Y + 2, 0x404040, false);
        graphics.drawString(this.font, Component.translatable("gui.engineered_computation.adapter.ticks"),
                8, ROW_Y + ROW_STEP + 2, 0x404040, false);
    }

    /**
     * Collects lines for the first matching control, checked in order, and returns whether a
     * tooltip was drawn. Returning false hands the cursor to the standard item tooltip.
     */
    private boolean renderOwnTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        List<Component> tip = new ArrayList<>();
        // The filter slot's 18 x 18 rectangle is given directly here; this tooltip shows only
        // while the cursor carries no stack.
        if (isOver(mouseX, mouseY, 17, 25, 18, 18) && this.menu.getCarried().isEmpty()) {
            ItemStack filter = this.menu.getFilter();
            tip.add(Component.translatable(this.menu.isBlocking()
                    ? "gui.engineered_computation.adapter.filter.block" : "gui.engineered_computation.adapter.filter").withStyle(ChatFormatting.YELLOW));
            if (filter.isEmpty()) {
                // The empty-filter hint is one of four keys, chosen by filter mode and by whether
                // the adapter exports or imports.
                tip.add(Component.translatable(this.menu.isBlocking()
                        ? (this.exporter() ? "gui.engineered_computation.adapter.filter.empty_block_exporter"
                        : "gui.engineered_computation.adapter.filter.empty_block_importer")
                        : (this.exporter() ? "gui.engineered_computation.adapter.filter.empty_exporter"
                        : "gui.engineered_computation.adapter.filter.empty_importer")).withStyle(ChatFormatting.GRAY));
            } else {
                tip.add(filter.getHoverName());
                // Program filters add their own hover lines under the item name.
                if (AdapterFilter.isProgram(filter)) {
                    filter.getItem().appendHoverText(filter, Item.TooltipContext.of(this.minecraft.level), tip, TooltipFlag.NORMAL);
                }
            }
            tip.add(Component.translatable("gui.engineered_computation.adapter.filter.hint").withStyle(ChatFormatting.DARK_GRAY));
        } else if (isOver(mouseX, mouseY, STATUS_X, STATUS_Y, STATUS_WIDTH, STATUS_HEIGHT)) {
            tip.add(this.menu.getStatus().title());
            // copy() yields a mutable component to style grey, leaving the status's own detail
            // unchanged.
            tip.add(this.menu.getStatus().detail().copy().withStyle(ChatFormatting.GRAY));
        } else if (isOverMode(mouseX, mouseY)) {
            String mode = this.menu.isBlocking() ? "block" : "allow";
            tip.add(Component.translatable("gui.engineered_computation.adapter.mode." + mode)
                    .withStyle(this.menu.isBlocking() ? ChatFormatting.RED : ChatFormatting.GREEN));
            // The description key is built as mode.<allow|block>.<exporter|importer>.
            tip.add(Component.translatable("gui.engineered_computation.adapter.mode." + mode + "."
                    + (this.exporter() ? "exporter" : "importer")).withStyle(ChatFormatting.GRAY));
            tip.add(Component.translatable(this.menu.isBlocking()
                    ? "gui.engineered_computation.adapter.mode.to_allow"
                    : "gui.engineered_computation.adapter.mode.to_block").withStyle(ChatFormatting.DARK_GRAY));
        } else if (isOverPower(mouseX, mouseY)) {
            tip.add(Component.translatable(this.menu.isEnabled()
                    ? "gui.engineered_computation.adapter.switch_off" : "gui.engineered_computation.adapter.switch_on")
                    .withStyle(ChatFormatting.GRAY));
        } else if (buttonAt(mouseX, mouseY) >= 0) {
            tip.add(Component.translatable("gui.engineered_computation.adapter.step").withStyle(ChatFormatting.GRAY));
        }
        if (tip.isEmpty()) {
            return false;
        }
        graphics.renderComponentTooltip(this.font, tip, mouseX, mouseY);
        return true;
    }

    private void drawFitted(GuiGraphics graphics, Component text, int x, int y, int width, int colour) {
        // Text only ever shrinks: a 115-pixel title in the 92-pixel slot gets scale 0.8, while
        // shorter text stays at 1.0. Empty text divides by zero width, giving infinity, and min
        // turns that into 1.0.
        float scale = Math.min(1.0F, width / (float) this.font.width(text));
        graphics.pose().pushPose();
        // Moves the shrunk text down by half the height it lost, so it stays vertically centred on
        // the full-size line.
        graphics.pose().translate(x, y + (this.font.lineHeight - 1) * (1.0F - scale) / 2.0F, 0);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(this.font, text, 0, 0, colour, false);
        // Popping the pose stops the scale and offset from affecting later drawing.
        graphics.pose().popPose();
    }

    /**
     * Draws at SMALL scale from (x, y); the 6-pixel line step used by callers matches this reduced
     * size.
     */
    private void drawSmall(GuiGraphics graphics, FormattedCharSequence text, int x, int y, int colour) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(SMALL, SMALL, 1.0F);
        graphics.drawString(this.font, text, 0, 0, colour, false);
        graphics.pose().popPose();
    }

    /** -/+ button under (mouseX, mouseY), indexed items-minus/plus then ticks-minus/plus; -1 if none. */
    private int buttonAt(double mouseX, double mouseY) {
        // Index = row * 2 + i, so items-minus is 0, items-plus 1, ticks-minus 2 and ticks-plus 3;
        // the shifted click ids 4 to 7 depend on this order.
        for (int row = 0; row < 2; row++) {
            for (int i = 0; i < 2; i++) {
                if (isOver(mouseX, mouseY, STEPPER_X + i * (BUTTON + VALUE_WIDTH), ROW_Y + row * ROW_STEP, BUTTON, BUTTON)) {
                    return row * 2 + i;
                }
            }
        }
        return -1;
    }

    private boolean isOverMode(double mouseX, double mouseY) {
        return isOver(mouseX, mouseY, MODE_X, MODE_Y, ECGui.FILTER_MODE_SIZE, ECGui.FILTER_MODE_SIZE);
    }

    private boolean isOverPower(double mouseX, double mouseY) {
        return isOver(mouseX, mouseY, POWER_X, POWER_Y, POWER_WIDTH, POWER_HEIGHT);
    }

    private boolean isOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The mouse is converted to an offset inside the rectangle; right and bottom edges are
        // excluded, so a width of 11 accepts offsets 0 to 10.
        double lx = mouseX - this.leftPos - x, ly = mouseY - this.topPos - y;
        return lx >= 0 && ly >= 0 && lx < width && ly < height;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Power takes priority over mode, and mode over the steppers, giving ids 8, 9, 0 to 3, or
        // -1 when no control is hit.
        int id = isOverPower(mouseX, mouseY) ? 8 : isOverMode(mouseX, mouseY) ? 9 : buttonAt(mouseX, mouseY);
        // Only left clicks on a control are handled here; anything else, including clicks on
        // slots, goes to the standard container handling.
        if (id >= 0 && button == 0) {
            // Shift moves a stepper id from 0 to 3 into 4 to 7; the power and mode ids are never
            // shifted.
            if (id < 4 && hasShiftDown()) {
                id += 4; // Shift: the shifted variant of the same stepper button
            }
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
            // The click sound plays locally as soon as the button id is sent.
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
