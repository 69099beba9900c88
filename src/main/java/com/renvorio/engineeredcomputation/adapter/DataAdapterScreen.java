/*
 * Client screen for a data adapter menu. It draws a panel holding the menu's slots, a status box,
 * a power button, a filter-mode button and two minus/plus steppers. Clicks on those controls
 * become numbered button ids, which are sent with the menu's container id. Every hit test goes
 * through isOver, which measures from the same origin the background pass draws at, so drawing and
 * clicking share one layout built from the constants below. The screen's own tooltips take
 * precedence over the inherited one, and the limits it shows come from the block's era.
 */
package com.renvorio.engineeredcomputation.adapter;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class DataAdapterScreen extends AbstractContainerScreen<DataAdapterMenu> {
    /**
     * All positions are pixel offsets from the panel's top-left corner. For example, the status
     * box spans 42 to 141 across and 17 to 42 down, and the power button starts just right of it
     * at 144.
     */
    private static final int STATUS_X = 42, STATUS_Y = 17, STATUS_WIDTH = 100, STATUS_HEIGHT = 26;
    private static final int ROW_Y = 48, ROW_STEP = 13;
    private static final int STEPPER_X = 58, BUTTON = 11, VALUE_WIDTH = 22;
    private static final float SMALL = 0.75f;
    private static final int POWER_WIDTH = 24, POWER_HEIGHT = 14, POWER_X = 144, POWER_Y = 23;
    private static final int MODE_X = 4, MODE_Y = 28;

    /**
     * The first two sizes are the width and height that the background pass hands to ECGui.panel,
     * which gives a 176 by 170 panel.
     */
    public DataAdapterScreen(DataAdapterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 170;
        this.f_97731_ = 77;
    }

    /**
     * Falls back to a speed of 1 and 1 when the menu has no block or AdapterSpeed.of finds nothing
     * for its era, so the max and min labels always have numbers.
     */
    private AdapterSpeed speed() {
        DataAdapterBlock block = f_97732_.block();
        return block == null ? new AdapterSpeed(1, 1) : AdapterSpeed.of(block.getEra()).orElse(new AdapterSpeed(1, 1));
    }

    /**
     * Returns false when the menu has no block, so the tooltips then choose the importer wording.
     */
    private boolean exporter() {
        DataAdapterBlock block = f_97732_.block();
        return block != null && block.getKind() == AdapterKind.EXPORTER;
    }


    /**
     * Draws m_280273_, then the inherited pass, then one tooltip. The inherited m_280072_ runs
     * only when renderOwnTooltip found no control under the mouse, so the two tooltips never
     * stack.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        if (!renderOwnTooltip(graphics, mouseX, mouseY)) {
            m_280072_(graphics, mouseX, mouseY);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Positions here are absolute: the panel origin plus each layout offset, which is exactly
        // what isOver subtracts back out.
        int x = f_97735_, y = f_97736_;
        ECGui.panel(graphics, x, y, f_97726_, f_97727_);

        for (Slot slot : f_97732_.f_38839_) {
            // Each frame starts one pixel up and left of the slot position, so its border sits
            // outside the slot.
            ECGui.slot(graphics, x + slot.f_40220_ - 1, y + slot.f_40221_ - 1);
        }

        // The sunken frame is one pixel larger on every side than the dark fill drawn inside it.
        ECGui.sunken(graphics, x + STATUS_X - 1, y + STATUS_Y - 1, STATUS_WIDTH + 2, STATUS_HEIGHT + 2);
        graphics.m_280509_(x + STATUS_X, y + STATUS_Y, x + STATUS_X + STATUS_WIDTH, y + STATUS_Y + STATUS_HEIGHT, 0xFF101814);
        AdapterStatus status = f_97732_.getStatus();
        // The title must fit the box minus 4 pixels of padding on each side, which is 92 pixels.
        drawFitted(graphics, status.title(), x + STATUS_X + 4, y + STATUS_Y + 3, STATUS_WIDTH - 8, status.colour());
        // Wrapped wider than the box because the detail lines are drawn scaled down
        List<FormattedCharSequence> detail = f_96547_.m_92923_(status.detail(), 122);
        // At the 0.75 scale, the 122-pixel wrap width becomes 91.5 pixels, just inside those 92.
        // Only the first two lines are drawn, at 13 and 19 below the box top. Any further text is
        // cut here and can be read in full in the status tooltip.
        for (int line = 0; line < Math.min(2, detail.size()); line++) {
            drawSmall(graphics, detail.get(line), x + STATUS_X + 4, y + STATUS_Y + 13 + line * 6, 0xA0B8A8);
        }

        ECGui.button(graphics, x + POWER_X, y + POWER_Y, POWER_WIDTH, POWER_HEIGHT, isOverPower(mouseX, mouseY));
        Component power = Component.m_237115_(
                f_97732_.isEnabled() ? "gui.engineered_computation.adapter.on" : "gui.engineered_computation.adapter.off");
        // The label is centred on the button's midpoint plus one pixel. It is green when the
        // adapter is enabled and red when it is not.
        graphics.m_280653_(f_96547_, power, x + POWER_X + POWER_WIDTH / 2 + 1, y + POWER_Y + 3,
                f_97732_.isEnabled() ? 0x6cff7c : 0xff6a5a);

        ECGui.filterMode(graphics, x + MODE_X, y + MODE_Y, f_97732_.isBlocking(), isOverMode(mouseX, mouseY));

        AdapterSpeed speed = speed();
        // Row 0 is items per move and row 1 is ticks between moves, the same numbering buttonAt
        // uses. So ids 0 and 1 belong to items, and ids 2 and 3 to ticks.
        stepper(graphics, 0, f_97732_.itemsPerMove(), mouseX, mouseY);
        stepper(graphics, 1, f_97732_.ticksBetween(), mouseX, mouseY);
        // The limit labels start at offset 58 + 22 + 22 + 6 = 108, six pixels past the plus
        // button, which covers 91 to 101.
        graphics.m_280614_(f_96547_, Component.m_237110_("gui.engineered_computation.adapter.max", speed.items()),
                x + STEPPER_X + 2 * BUTTON + VALUE_WIDTH + 6, y + ROW_Y + 2, 0x707070, false);
        graphics.m_280614_(f_96547_, Component.m_237110_("gui.engineered_computation.adapter.min", speed.ticks()),
                x + STEPPER_X + 2 * BUTTON + VALUE_WIDTH + 6, y + ROW_Y + ROW_STEP + 2, 0x707070, false);
    }

    /**
     * Draws one row: the minus button at STEPPER_X, a 22-pixel value gap, then the plus button at
     * STEPPER_X + 33. These are the same spots buttonAt tests. isOver takes offsets, so the origin
     * is subtracted back out of the absolute positions.
     */
    private void stepper(GuiGraphics graphics, int row, int value, int mouseX, int mouseY) {
        int x = f_97735_ + STEPPER_X, y = f_97736_ + ROW_Y + row * ROW_STEP;
        for (int side = 0; side < 2; side++) {
            int buttonX = x + side * (BUTTON + VALUE_WIDTH);
            boolean hovered = isOver(mouseX, mouseY, buttonX - f_97735_, y - f_97736_, BUTTON, BUTTON);
            ECGui.button(graphics, buttonX, y, BUTTON, BUTTON, hovered);
            graphics.m_280137_(f_96547_, side == 0 ? "-" : "+", buttonX + BUTTON / 2 + 1, y + 2, 0xFFFFFF);
        }

        String text = Integer.toString(value);
        // Centres the number in the 22-pixel gap. For text 10 pixels wide, it starts 11 + 6 + 1 =
        // 18 pixels past the row start.
        graphics.m_280056_(f_96547_, text, x + BUTTON + (VALUE_WIDTH - f_96547_.m_92895_(text)) / 2 + 1, y + 2, 0x404040, false);
    }

    /**
     * Runs after the inherited labels. It places the row captions at x 8 without adding the panel
     * origin that the background pass adds.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280003_(graphics, mouseX, mouseY);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.engineered_computation.adapter.items"), 8, ROW_Y + 2, 0x404040, false);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.engineered_computation.adapter.ticks"), 8, ROW_Y + ROW_STEP + 2, 0x404040, false);
    }

    // Draws the screen's own tooltips; returns false when none applies
    private boolean renderOwnTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        // The checks run in a fixed order and the first hit wins. The filter slot's tooltip shows
        // only while the stack from the menu's m_142621_() is empty.
        if (isOver(mouseX, mouseY, DataAdapterMenu.FILTER_X, DataAdapterMenu.FILTER_Y, 18, 18) && f_97732_.m_142621_().m_41619_()) {
            ItemStack filter = f_97732_.getFilter();
            lines.add(Component.m_237115_(f_97732_.isBlocking()
                    ? "gui.engineered_computation.adapter.filter.block"
                    : "gui.engineered_computation.adapter.filter").m_130940_(ChatFormatting.YELLOW));
            if (filter.m_41619_()) {
                // Picks one of four wordings by mode and adapter kind. For example, a blocking
                // exporter with no filter gets empty_block_exporter.
                lines.add(Component.m_237115_(f_97732_.isBlocking()
                        ? exporter() ? "gui.engineered_computation.adapter.filter.empty_block_exporter"
                                     : "gui.engineered_computation.adapter.filter.empty_block_importer"
                        : exporter() ? "gui.engineered_computation.adapter.filter.empty_exporter"
                                     : "gui.engineered_computation.adapter.filter.empty_importer")
                        .m_130940_(ChatFormatting.GRAY));
            } else {
                lines.add(filter.m_41786_());
                // For filters that AdapterFilter.isProgram accepts, the item's own m_7373_ lines
                // are added under its name.
                if (AdapterFilter.isProgram(filter)) {
                    filter.m_41720_().m_7373_(filter, f_96541_.f_91073_, lines, TooltipFlag.f_256752_);
                }
            }
            lines.add(Component.m_237115_("gui.engineered_computation.adapter.filter.hint").m_130940_(ChatFormatting.DARK_GRAY));
        } else if (isOver(mouseX, mouseY, STATUS_X, STATUS_Y, STATUS_WIDTH, STATUS_HEIGHT)) {
            lines.add(f_97732_.getStatus().title());
            lines.add(f_97732_.getStatus().detail().m_6881_().m_130940_(ChatFormatting.GRAY));
        } else if (isOverMode(mouseX, mouseY)) {
            String mode = f_97732_.isBlocking() ? "block" : "allow";
            lines.add(Component.m_237115_("gui.engineered_computation.adapter.mode." + mode)
                    .m_130940_(f_97732_.isBlocking() ? ChatFormatting.RED : ChatFormatting.GREEN));
            lines.add(Component.m_237115_("gui.engineered_computation.adapter.mode." + mode + "."
                    + (exporter() ? "exporter" : "importer")).m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237115_(f_97732_.isBlocking()
                    ? "gui.engineered_computation.adapter.mode.to_allow"
                    : "gui.engineered_computation.adapter.mode.to_block").m_130940_(ChatFormatting.DARK_GRAY));
        } else if (isOverPower(mouseX, mouseY)) {
            lines.add(Component.m_237115_(f_97732_.isEnabled()
                    ? "gui.engineered_computation.adapter.switch_off"
                    : "gui.engineered_computation.adapter.switch_on").m_130940_(ChatFormatting.GRAY));
        } else if (buttonAt(mouseX, mouseY) >= 0) {
            lines.add(Component.m_237115_("gui.engineered_computation.adapter.step").m_130940_(ChatFormatting.GRAY));
        }

        // An empty list means no control of this screen is under the mouse. Returning false hands
        // the tooltip over to the inherited one.
        if (lines.isEmpty()) {
            return false;
        }

        graphics.m_280666_(f_96547_, lines, mouseX, mouseY);
        return true;
    }

    private void drawFitted(GuiGraphics graphics, Component text, int x, int y, int width, int colour) {
        // Shrinks text only when it is too wide. For width 92 and text 115 wide, the scale is 0.8.
        // Empty text divides by zero to infinity, which min turns back into 1.
        float scale = Math.min(1F, (float) width / f_96547_.m_92852_(text));
        graphics.m_280168_().m_85836_();
        // Moves the text down by half the height lost to scaling, so a shrunk title stays
        // vertically centred on its line.
        graphics.m_280168_().m_252880_(x, y + (f_96547_.f_92710_ - 1) * (1 - scale) / 2, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1);
        graphics.m_280614_(f_96547_, text, 0, 0, colour, false);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Translates before scaling, so the position stays unscaled and only the glyphs shrink to
     * 0.75.
     */
    private void drawSmall(GuiGraphics graphics, FormattedCharSequence text, int x, int y, int colour) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0);
        graphics.m_280168_().m_85841_(SMALL, SMALL, 1);
        graphics.m_280649_(f_96547_, text, 0, 0, colour, false);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Returns row * 2 + side, or -1 when no stepper button is hit. For example, the plus button of
     * the ticks row sits at offsets 91 and 61 and gives 3.
     */
    private int buttonAt(double mouseX, double mouseY) {
        for (int row = 0; row < 2; row++) {
            for (int side = 0; side < 2; side++) {
                if (isOver(mouseX, mouseY, STEPPER_X + side * (BUTTON + VALUE_WIDTH), ROW_Y + row * ROW_STEP, BUTTON, BUTTON)) {
                    return row * 2 + side;
                }
            }
        }
        return -1;
    }

    private boolean isOverMode(double mouseX, double mouseY) {
        return isOver(mouseX, mouseY, MODE_X, MODE_Y, BUTTON, BUTTON);
    }

    private boolean isOverPower(double mouseX, double mouseY) {
        return isOver(mouseX, mouseY, POWER_X, POWER_Y, POWER_WIDTH, POWER_HEIGHT);
    }

    /**
     * Hit areas are half-open. With the panel origin at 100, a mouse at 142 is at relX 0 and
     * inside the status box, while a mouse at 242 is at relX 100 and outside.
     */
    private boolean isOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        double relX = mouseX - f_97735_ - x, relY = mouseY - f_97736_ - y;
        return relX >= 0 && relY >= 0 && relX < width && relY < height;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Button ids: 0-3 steppers, 8 power, 9 filter mode; shift moves stepper ids up by four
        int id = isOverPower(mouseX, mouseY) ? DataAdapterMenu.TOGGLE_POWER
                : isOverMode(mouseX, mouseY) ? DataAdapterMenu.TOGGLE_FILTER_MODE : buttonAt(mouseX, mouseY);
        // Only clicks with button 0 act. Any other button, and clicks off every control, fall
        // through to the inherited handler.
        if (id >= 0 && button == 0) {
            // Only ids below DataAdapterMenu.BIG are shifted, so power and mode clicks keep their
            // ids.
            if (id < DataAdapterMenu.BIG && m_96638_()) {
                id += DataAdapterMenu.BIG;
            }
            // Sends the id with the menu's container id, then plays a click sound and returns true
            // so nothing else handles the click.
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1));
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
