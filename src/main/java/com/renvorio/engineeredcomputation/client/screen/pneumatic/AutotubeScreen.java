/*
 * Shows a slider that picks an amount from 1 to 64 and an on/off split switch, and sends both to
 * the server as container button clicks. The slider sends the amount itself as the button id, and
 * the switch sends 100. While the handle is dragged, the dragged field holds the chosen value so
 * the handle follows the mouse before the menu's synced amount catches up. When dragged is 0,
 * amount() falls back to the menu. A left click on the bar starts the drag, each mouseDragged call
 * updates it, and mouseReleased ends it.
 */
package com.renvorio.engineeredcomputation.client.screen.pneumatic;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.pneumatic.autotube.AutotubeMenu;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

public class AutotubeScreen extends AbstractContainerScreen<AutotubeMenu> {
    private static final int LABEL_Y = 20;
    /**
     * The handle travels TRACK_WIDTH - HANDLE_WIDTH = 153 px. The 63 used below is the number of
     * steps between amounts 1 and 64.
     */
    private static final int TRACK_X = 8, TRACK_Y = 38, TRACK_WIDTH = 160, TRACK_HEIGHT = 4, HANDLE_WIDTH = 7, HANDLE_HEIGHT = 14;
    private static final int FILL = 0xFFCDA54B;
    private static final int SPLIT_Y = 52, SWITCH_WIDTH = 24, SWITCH_HEIGHT = 14;
    private static final int TOOLTIP_WIDTH = 200;

    /** The amount shown while the handle is being dragged; zero when not dragging. */
    private int dragged;

    public AutotubeScreen(AutotubeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 72;
    }

    private int amount() {
        return this.dragged > 0 ? this.dragged : this.menu.getAmount();
    }

    private int handleX(int amount) {
        // Maps amount linearly onto the handle's travel with integer division. Amount 1 puts the
        // handle at TRACK_X, 64 puts it at TRACK_X + 153, and 32 gives 31 * 153 / 63 = 75.
        return this.leftPos + TRACK_X + (amount - 1) * (TRACK_WIDTH - HANDLE_WIDTH) / 63;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        ECGui.panel(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);

        var amount = this.amount();
        graphics.drawString(this.font, Component.translatable("gui.engineered_computation.autotube.amount"),
                this.leftPos + TRACK_X, this.topPos + LABEL_Y, 0x404040, false);
        var value = Integer.toString(amount);
        // The value text is right-aligned to the panel's right margin, so it lines up with the end
        // of the track.
        graphics.drawString(this.font, value, this.leftPos + this.imageWidth - TRACK_X - this.font.width(value),
                this.topPos + LABEL_Y, 0x404040, false);

        var y = this.topPos + TRACK_Y;
        ECGui.sunken(graphics, this.leftPos + TRACK_X, y, TRACK_WIDTH, TRACK_HEIGHT);
        var handle = this.handleX(amount);
        // The fill runs from inside the track's left edge to three pixels past the handle's left
        // edge, so it ends under the handle.
        graphics.fill(this.leftPos + TRACK_X + 1, y + 1, handle + HANDLE_WIDTH - 4, y + TRACK_HEIGHT - 1, FILL);
        // The handle is centred vertically on the track (y + 2 - 7), and it stays highlighted for
        // the whole drag even if the mouse leaves the bar.
        ECGui.button(graphics, handle, y + TRACK_HEIGHT / 2 - HANDLE_HEIGHT / 2, HANDLE_WIDTH, HANDLE_HEIGHT,
                this.dragged > 0 || this.isOverBar(mouseX, mouseY));

        graphics.drawString(this.font, Component.translatable("gui.engineered_computation.autotube.split"),
                this.leftPos + TRACK_X, this.topPos + SPLIT_Y + 3, 0x404040, false);
        // The switch is right-aligned with the same 8 px margin as the track.
        var sx = this.leftPos + this.imageWidth - TRACK_X - SWITCH_WIDTH;
        var on = this.menu.splits();
        ECGui.button(graphics, sx, this.topPos + SPLIT_Y, SWITCH_WIDTH, SWITCH_HEIGHT,
                this.isOverSwitch(mouseX, mouseY));
        graphics.drawCenteredString(this.font, Component.translatable(on
                        ? "gui.engineered_computation.adapter.on" : "gui.engineered_computation.adapter.off"),
                sx + SWITCH_WIDTH / 2 + 1, this.topPos + SPLIT_Y + 3, on ? 0x6CFF7C : 0xFF6A5A);
    }

    private boolean isOverSwitch(double mouseX, double mouseY) {
        var x = mouseX - (this.leftPos + this.imageWidth - TRACK_X - SWITCH_WIDTH);
        var y = mouseY - this.topPos - SPLIT_Y;
        return x >= 0 && x < SWITCH_WIDTH && y >= 0 && y < SWITCH_HEIGHT;
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        if (this.isOverSwitch(mouseX, mouseY))
            graphics.renderTooltip(this.font, this.font.split(
                    Component.translatable("gui.engineered_computation.autotube.split.detail").withStyle(ChatFormatting.GRAY),
                    TOOLTIP_WIDTH), mouseX, mouseY);
        else this.renderTooltip(graphics, mouseX, mouseY);
    }

    private boolean isOverBar(double mouseX, double mouseY) {
        // The hit area spans the full track width and a band of handle height centred on the
        // track, which is wider than the 4 px track itself.
        var x = mouseX - this.leftPos - TRACK_X;
        var y = mouseY - this.topPos - TRACK_Y - TRACK_HEIGHT / 2.0;
        return x >= 0 && x < TRACK_WIDTH && Math.abs(y) <= HANDLE_HEIGHT / 2.0;
    }

    private int amountAt(double mouseX) {
        // The inverse of handleX, measured from the handle's centre. Subtract half the handle
        // width, scale to 0..1 over the 153 px travel, round on 63 steps, add 1 and clamp. A mouse
        // 80 px right of the track start gives px = 0.5, round(31.5) = 32 and an amount of 33.
        var px = (mouseX - this.leftPos - TRACK_X - HANDLE_WIDTH / 2.0) / (TRACK_WIDTH - HANDLE_WIDTH);
        return Mth.clamp(1 + (int) Math.round(px * 63), 1, 64);
    }

    /** Sends the new amount to the server, tracking it locally while dragging. */
    private void set(int amount) {
        // Unchanged values are dropped, so dragging within one step sends no packets. During a
        // drag the comparison is against the local dragged value.
        if (amount == this.amount()) return;
        // The display is updated locally only during a drag. A scroll leaves dragged at 0, so the
        // shown value waits for the menu to sync.
        if (this.dragged > 0) this.dragged = amount;
        // Ids 1 to 64 carry the amount and cannot collide with the switch's id 100.
        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, amount);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && this.isOverSwitch(mouseX, mouseY)) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 100);
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            return true;
        }
        if (button == 0 && this.isOverBar(mouseX, mouseY)) {
            // The drag is seeded with the synced amount before set() runs, so set() compares
            // against the current value and stores the clicked one locally.
            this.dragged = this.menu.getAmount();
            this.set(this.amountAt(mouseX));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Any mouse button continues an active drag, because only the dragged field is checked.
        if (this.dragged > 0) {
            this.set(this.amountAt(mouseX));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (this.dragged > 0) {
            // Release ends the drag whatever the button was, and amount() returns to the menu's
            // synced value.
            this.dragged = 0;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0 && this.isOverBar(mouseX, mouseY)) {
            // Each scroll event moves one step in the scroll's direction, whatever its magnitude,
            // and stays within 1 to 64.
            this.set(Mth.clamp(this.amount() + (int) Math.signum(scrollY), 1, 64));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
