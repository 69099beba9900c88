/*
 * Draws a data processor's container screen: the slots on a panel, a centred status bar showing
 * the menu's current status, and tooltips for that bar and for the empty input slots. renderBg and
 * overStatus each compute the bar's position (centred, 120×14, 76 px below the top), so the two
 * must stay in step.
 */
package com.renvorio.engineeredcomputation.client.screen.crafting;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.crafting.processor.DataProcessorMenu;
import com.renvorio.engineeredcomputation.network.StatusCode;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class DataProcessorScreen extends AbstractContainerScreen<DataProcessorMenu> {

    /**
     * Pixel size of the status bar, which both drawing and hit-testing use.
     */
    private static final int STATUS_WIDTH = 120;
    private static final int STATUS_HEIGHT = 14;

    public DataProcessorScreen(DataProcessorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 187;
        // With a panel height of 187, the inventory label sits at y 93.
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        // now render our tooltips.
        Slot slot = hoveredSlot;
        StatusCode status = menu.status();

        // The status tooltip looks up its detail line by status code, so each code needs a
        // translation key of its own.
        if (overStatus(mouseX, mouseY) && status != null) {
            graphics.renderComponentTooltip(font,
                    List.of(status.title(),
                            Component.translatable("gui.engineered_computation.processor.status." + status.code())
                                    .withStyle(ChatFormatting.GRAY),
                            Component.translatable("gui.engineered_computation.processor.sides")
                                    .withStyle(ChatFormatting.DARK_GRAY)),
                    mouseX, mouseY);
        } else if (slot != null && !slot.hasItem() && menu.getCarried().isEmpty()
                && menu.slots.indexOf(slot) < 9) {
            // Empty slots among the first nine explain what they accept.
            graphics.renderComponentTooltip(font,
                    List.of(Component.translatable("gui.engineered_computation.processor.empty_slot"),
                            Component.translatable("gui.engineered_computation.processor.accepts")
                                    .withStyle(ChatFormatting.GRAY)),
                    mouseX, mouseY);
        } else {
            // Anything else gets the default slot-contents tooltip.
            renderTooltip(graphics, mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        ECGui.panel(graphics, leftPos, topPos, imageWidth, imageHeight);

        for (Slot slot : menu.slots)
            ECGui.slot(graphics, leftPos + slot.x - 1, topPos + slot.y - 1);

        // The bar starts (176 - 120) / 2 = 28 px in from the panel's left edge.
        int statusX = leftPos + (imageWidth - STATUS_WIDTH) / 2;
        int statusY = topPos + 76;
        graphics.fill(statusX, statusY, statusX + STATUS_WIDTH, statusY + STATUS_HEIGHT, 0xFF101814);

        StatusCode status = menu.status();
        // A null status leaves the dark bar empty.
        if (status != null) {
            // The title is trimmed to fit with 3 px of padding on each side.
            graphics.drawCenteredString(font, ECGui.fit(font, status.title(), STATUS_WIDTH - 6),
                    statusX + STATUS_WIDTH / 2, statusY + 3, status.colour());
        }
    }

    /** Whether the cursor is over the status bar. */
    private boolean overStatus(double mouseX, double mouseY) {
        // Offsets are taken relative to the bar's top-left corner. The bounds are half-open, so
        // the pixel at x = 120 is outside.
        double sx = mouseX - leftPos - (imageWidth - STATUS_WIDTH) / 2.0;
        double sy = mouseY - topPos - 76.0;
        return sx >= 0 && sx < STATUS_WIDTH && sy >= 0 && sy < STATUS_HEIGHT;
    }
}
