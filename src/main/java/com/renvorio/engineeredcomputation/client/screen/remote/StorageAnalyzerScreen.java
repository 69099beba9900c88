/*
 * Draws the Storage Analyzer panel with a priority label, a button showing the menu's current
 * priority and a status line chosen from the menu's facing value. A left click on that button
 * becomes a container button click with id 0. The button rectangle comes from buttonX and
 * isOverButton, which drawing, the hover tooltip and click handling all share, so they agree on
 * where the button is. Priority and facing are read from the menu on every frame, and the screen
 * keeps no state of its own.
 */
package com.renvorio.engineeredcomputation.client.screen.remote;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.remote.StorageAnalyzerBlockEntity;
import com.renvorio.engineeredcomputation.remote.StorageAnalyzerMenu;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Storage Analyzer's screen: a labelled priority cycle button and the
 * read-only facing status line.
 *
 * <p>The priority button click travels via
 * {@code handleInventoryButtonClick} (no payload).
 */
public class StorageAnalyzerScreen extends AbstractContainerScreen<StorageAnalyzerMenu> {
    private static final int ROW_Y = 20;
    private static final int BUTTON_WIDTH = 92;
    private static final int BUTTON_HEIGHT = 14;
    private static final int STATUS_Y = 40;
    private static final int TOOLTIP_WIDTH = 200;

    public StorageAnalyzerScreen(StorageAnalyzerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 196;
        this.imageHeight = 54;
    }

    /**
     * Builds the translation key from the enum constant's name, lowercased with Locale.ROOT so the
     * key does not change with the player's locale; render appends .detail to the same key for the
     * tooltip.
     */
    private static String key(StorageAnalyzerBlockEntity.Priority priority) {
        return "gui.engineered_computation.analyzer." + "priority." + priority.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Right-aligns the button with an 8-pixel margin: with imageWidth 196 and width 92, it starts
     * at leftPos + 96.
     */
    private int buttonX() {
        return leftPos + imageWidth - 8 - BUTTON_WIDTH;
    }

    /**
     * Half-open test in screen coordinates: the pixel at buttonX() + 92, or at row top + 14, is
     * already outside.
     */
    private boolean isOverButton(double mouseX, double mouseY) {
        double x = mouseX - buttonX();
        double y = mouseY - topPos - ROW_Y;
        return x >= 0 && x < BUTTON_WIDTH && y >= 0 && y < BUTTON_HEIGHT;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        ECGui.panel(graphics, leftPos, topPos, imageWidth, imageHeight);
        graphics.drawString(font, Component.translatable("gui.engineered_computation.analyzer.priority"),
                leftPos + 8, topPos + ROW_Y + 3, 0x404040, false);
        ECGui.button(graphics, buttonX(), topPos + ROW_Y, BUTTON_WIDTH, BUTTON_HEIGHT, isOverButton(mouseX, mouseY));
        graphics.drawCenteredString(font, Component.translatable(key(menu.getPriority())),
                buttonX() + BUTTON_WIDTH / 2 + 1, topPos + ROW_Y + 3, 0xFFFFFF);
        // Facing 2 and 1 pick the pneumatic and inventory messages, and any other value falls back
        // to the nothing message, but only 0 draws it in red.
        int facing = menu.facing();
        graphics.drawString(font, Component.translatable(
                facing == 2 ? "gui.engineered_computation.analyzer.pneumatic"
                        : facing == 1
                        ? "gui.engineered_computation.analyzer.inventory"
                        : "gui.engineered_computation.analyzer.nothing"),
                leftPos + 8, topPos + STATUS_Y,
                facing == 0 ? 0xC03A2C : 0x404040, false);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // While the mouse is over the button, the priority's detail text replaces the normal slot
        // tooltip, wrapped at 200 pixels.
        if (isOverButton(mouseX, mouseY)) {
            graphics.renderTooltip(font, font.split(
                    Component.translatable(key(menu.getPriority()) + ".detail").withStyle(ChatFormatting.GRAY),
                    TOOLTIP_WIDTH), mouseX, mouseY);
        } else {
            renderTooltip(graphics, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only a left click on the button counts, and it returns true without calling super, so
        // the container does not handle it as well.
        if (button == 0 && isOverButton(mouseX, mouseY)) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
