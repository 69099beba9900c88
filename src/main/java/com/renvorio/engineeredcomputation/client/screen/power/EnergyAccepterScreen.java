package com.renvorio.engineeredcomputation.client.screen.power;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.power.EnergyAccepterMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The window onto a block that runs on the power network: its status, how much energy it
 * holds, what it costs the network, and how much the network holds.
 */
public class EnergyAccepterScreen extends AbstractContainerScreen<EnergyAccepterMenu> {

    private static final String KEY = "gui.engineered_computation.power.";

    private static final int STATUS_Y = 18;
    private static final int STATUS_HEIGHT = 24;
    private static final int GAUGE_Y = 48;
    private static final int TEXT_Y = 60;
    private static final int LINE = 11;

    private static final int DISABLED = 0x9AA8A0;
    private static final int ENERGY = 0xFFE0B040;

    public EnergyAccepterScreen(EnergyAccepterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // No player inventory is shown, so the panel is only as tall as the readout.
        this.imageWidth = 176;
        // The third readout line starts at 82 (TEXT_Y 60 plus two LINE steps of 11), and 97 leaves
        // room below it.
        this.imageHeight = 97;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = leftPos;
        int top = topPos;
        ECGui.panel(graphics, left, top, imageWidth, imageHeight);

        int inner = imageWidth - 16;

        // The status band: a summary line and a detail line on a sunken dark strip.
        int status = top + STATUS_Y;
        // The frame starts one pixel left of the strip and is 2 wider and 2 taller, so it borders
        // the strip on every side. With width 176, inner is 160 and the strip spans left+8 to
        // left+168.
        ECGui.sunken(graphics, left + 7, status - 1, inner + 2, STATUS_HEIGHT + 2);
        graphics.fill(left + 8, status, left + 8 + inner, status + STATUS_HEIGHT, 0xFF101814);

        Component summary;
        Component detail;
        int summaryColour;
        // A disabled block shows as disabled whether or not it is powered.
        if (!menu.isEnabled()) {
            summary = Component.translatable(KEY + "disabled");
            detail = Component.translatable(KEY + "disabled.detail");
            summaryColour = DISABLED;
        } else {
            // Powered reads as OK, unpowered as PAYMENT_REQUIRED; title and colour come from the code.
            StatusCode code = menu.isPowered() ? StatusCode.OK : StatusCode.PAYMENT_REQUIRED;
            summary = code.title();
            // The detail key follows the same test as the code, for example
            // "gui.engineered_computation.power.ok.detail".
            detail = Component.translatable(KEY + (menu.isPowered() ? "ok" : "payment_required") + ".detail");
            summaryColour = code.colour();
        }
        // The text starts 4 in from the strip's left edge, so fitting to inner - 8 keeps a 4-pixel
        // margin on the right too.
        graphics.drawString(font, ECGui.fit(font, summary, inner - 8),
                left + 12, status + 3, summaryColour, false);
        graphics.drawString(font, ECGui.fit(font, detail, inner - 8),
                left + 12, status + 13, 0xA0B8A8, false);

        // Stored energy as a fraction of capacity.
        ECGui.gauge(graphics, left + 8, top + GAUGE_Y, inner, 8,
                menu.getCapacity() == 0 ? 0 : (double) menu.getStored() / menu.getCapacity(), ENERGY);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel, so x is 8 rather than leftPos + 8. This
        // replaces the default labels, so no player inventory label is drawn.
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);

        int inner = imageWidth - 16;
        graphics.drawString(font, ECGui.fit(font, Component.translatable(KEY + "stored",
                        number(menu.getStored()), number(menu.getCapacity())), inner),
                8, TEXT_Y, 0x404040, false);
        graphics.drawString(font, ECGui.fit(font, Component.translatable(KEY + "network",
                number(menu.getCost())), inner), 8, TEXT_Y + LINE, 0x404040, false);
        graphics.drawString(font, ECGui.fit(font, Component.translatable(KEY + "network_stored",
                        number(menu.getNetworkStored()), number(menu.getNetworkCapacity())), inner),
                8, TEXT_Y + LINE * 2, 0x404040, false);
    }

    /*
     * Groups the digits with a separator. Locale.ROOT keeps the separator the same
     * whatever the system locale is.
     */
    static String number(long value) {
        // For example, 1234567 becomes "1,234,567" and -1000 becomes "-1,000".
        return String.format(java.util.Locale.ROOT, "%,d", value);
    }
}
