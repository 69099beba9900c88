/*
 * Draws a pressurizer's container screen: slot outlines, a high or low pressure label, a gauge
 * filled by stored charge relative to the charge one fuel item gives, and a numeric charge
 * readout. An empty fuel slot gets a hint tooltip instead of the normal one.
 */
package com.renvorio.engineeredcomputation.client.screen.pneumatic;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.pneumatic.pressurizer.PressurizerMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class PressurizerScreen extends AbstractContainerScreen<PressurizerMenu> {
    private static final int GAUGE_X = 70, GAUGE_Y = 38, GAUGE_WIDTH = 98, GAUGE_HEIGHT = 8;
    private static final int GAUGE = 0xFFE07A3A;

    public PressurizerScreen(PressurizerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The taller panel leaves room for the player inventory, whose label sits at y = 73.
        this.imageHeight = 166;
        this.inventoryLabelY = 73;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        ECGui.panel(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        for (var slot : this.menu.slots)
            ECGui.slot(graphics, this.leftPos + slot.x - 1, this.topPos + slot.y - 1);

        // Pressure reads as high when any charge is stored or fuel is present, even if the charge
        // itself is zero.
        var pressure = this.menu.getCharge() > 0 || this.menu.hasFuel();
        graphics.drawString(this.font, Component.translatable(pressure
                        ? "gui.engineered_computation.pressurizer.high"
                        : "gui.engineered_computation.pressurizer.low"),
                this.leftPos + GAUGE_X, this.topPos + GAUGE_Y - 12,
                pressure ? 0x2E7D32 : 0xB23A2A, false);
        // The gauge fraction is computed in double, so 50 charge at 200 per fuel fills a quarter
        // of the gauge instead of truncating to zero.
        ECGui.gauge(graphics, this.leftPos + GAUGE_X, this.topPos + GAUGE_Y,
                GAUGE_WIDTH, GAUGE_HEIGHT,
                (double) this.menu.getCharge() / this.menu.getChargePerFuel(), GAUGE);
        graphics.drawString(this.font, Component.translatable(
                        "gui.engineered_computation.pressurizer.charge", this.menu.getCharge()),
                this.leftPos + GAUGE_X, this.topPos + GAUGE_Y + GAUGE_HEIGHT + 4, 0x707070, false);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Tooltips are drawn after super.render so they appear on top of the slots and items.
        super.render(graphics, mouseX, mouseY, partialTick);
        // slot 0 is the fuel slot
        if (this.hoveredSlot != null && this.hoveredSlot.index == 0
                && !this.hoveredSlot.hasItem())
            graphics.renderTooltip(this.font,
                    Component.translatable("gui.engineered_computation.pressurizer.fuel"), mouseX, mouseY);
        else this.renderTooltip(graphics, mouseX, mouseY);
    }
}
