/*
 * Base screen for stations that are configured by a text name and optional on/off switch rows.
 * Every edit of the name field sends the new text to the server in a StationNamePayload.
 * Subclasses supply the empty-name hint and call renderSwitch and clickSwitch with a row Y of
 * their choosing. A switch click is forwarded as a container button id equal to the mouse button.
 * While the field has focus it takes every key except Escape, and Enter only removes focus.
 */
package com.renvorio.engineeredcomputation.client.screen.pneumatic;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.pneumatic.station.NamedStationMenu;
import com.renvorio.engineeredcomputation.pneumatic.station.StationNamePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Shared screen for stations configured by a name field, with optional on/off switches.
 *
 * @param <M> the station's menu
 */
public abstract class NamedStationScreen<M extends AbstractContainerMenu & NamedStationMenu>
        extends AbstractContainerScreen<M> {
    /**
     * Protected so subclasses can place their rows below the name box.
     */
    protected static final int NAME_Y = 18;
    private static final int NAME_HEIGHT = 13;
    private static final int SWITCH_WIDTH = 24, SWITCH_HEIGHT = 14;

    /**
     * Created in init(). keyPressed and mouseClicked dereference it, so they rely on init() having
     * run.
     */
    private EditBox nameField;

    protected NamedStationScreen(M menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
    }

    protected abstract Component unnamed();

    @Override
    protected void init() {
        super.init();
        // The text sits 3 px inside the box drawn in renderBg, which starts 8 px from the left
        // edge and is 13 px tall.
        this.nameField = new EditBox(this.font, this.leftPos + 11, this.topPos + NAME_Y + 3,
                this.imageWidth - 22, 10, Component.translatable("gui.engineered_computation.station.name"));
        this.nameField.setBordered(false);
        this.nameField.setMaxLength(32);
        this.nameField.setTextColor(0xFFFFFF);
        this.nameField.setHint(this.unnamed().copy().withColor(0x707070));
        // The value is set before the responder is attached, so filling in the current name does
        // not send a packet back to the server.
        this.nameField.setValue(this.menu.getName());
        this.nameField.setResponder(name -> PacketDistributor.sendToServer(
                new StationNamePayload(this.menu.containerId, name)));
        this.addRenderableWidget(this.nameField);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        ECGui.panel(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        var x = this.leftPos + 8;
        // A 1 px grey border is drawn first, then a black interior inset by one pixel on every
        // side.
        graphics.fill(x, this.topPos + NAME_Y, x + this.imageWidth - 16, this.topPos + NAME_Y + NAME_HEIGHT, 0xFFA0A0A0);
        graphics.fill(x + 1, this.topPos + NAME_Y + 1, x + this.imageWidth - 17, this.topPos + NAME_Y + NAME_HEIGHT - 1, 0xFF000000);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);
    }

    protected void renderSwitch(GuiGraphics graphics, int rowY, Component label, boolean on,
                                int mouseX, int mouseY) {
        graphics.drawString(this.font, label, this.leftPos + 8, this.topPos + rowY + 3, 0x404040, false);
        var x = this.leftPos + this.switchX();
        ECGui.button(graphics, x, this.topPos + rowY, SWITCH_WIDTH, SWITCH_HEIGHT, this.isOverSwitch(rowY, mouseX, mouseY));
        graphics.drawCenteredString(this.font, Component.translatable(on
                        ? "gui.engineered_computation.adapter.on" : "gui.engineered_computation.adapter.off"),
                x + SWITCH_WIDTH / 2 + 1, this.topPos + rowY + 3, on ? 0x6CFF7C : 0xFF6A5A);
    }

    private int switchX() {
        // The switch is right-aligned with an 8 px margin.
        return this.imageWidth - 8 - SWITCH_WIDTH;
    }

    protected boolean isOverSwitch(int rowY, double mouseX, double mouseY) {
        var x = mouseX - this.leftPos - this.switchX();
        var y = mouseY - this.topPos - rowY;
        return x >= 0 && x < SWITCH_WIDTH && y >= 0 && y < SWITCH_HEIGHT;
    }

    protected boolean clickSwitch(int rowY, double mouseX, double mouseY, int button) {
        if (!this.isOverSwitch(rowY, mouseX, mouseY)) return false;
        // The mouse button number is sent as the button id, so the server sees left (0) and right
        // (1) clicks as different actions on the switch.
        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, button);
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape still reaches the screen so it can close. Every other key, including the
        // inventory key, is consumed so typing a name does not close the screen.
        if (this.nameField.isFocused() && keyCode != GLFW.GLFW_KEY_ESCAPE) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) this.nameField.setFocused(false);
            else this.nameField.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click elsewhere removes focus first, and normal handling then runs, which can refocus
        // the field if the click is on it.
        if (!this.nameField.isMouseOver(mouseX, mouseY)) this.nameField.setFocused(false);
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
