/*
 * Draws a drive's container screen: a panel, an outline for every slot, ghost icons in empty cell
 * slots and a priority strip under each cell slot that holds a data cell. Cell slots are the first
 * getCellSlotCount() entries of the menu's slot list, and every index loop here relies on that
 * ordering. Hovering a strip shows its priority tooltip. A left or right click, or a scroll, on a
 * strip goes to the server as a container button id that packs the slot index with one of four
 * actions, and Shift selects the second pair of actions.
 */
package com.renvorio.engineeredcomputation.client.screen.drive;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.multiblock.drive.EraDriveMenu;
import com.renvorio.engineeredcomputation.storage.cell.CellInventory;
import com.renvorio.engineeredcomputation.storage.cell.EraDataCell;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class EraDriveScreen extends AbstractContainerScreen<EraDriveMenu> {
    /**
     * Strip offsets are relative to topPos. Each strip is 18 px wide, matching the slot outline
     * drawn one pixel left of the slot, and 10 px tall.
     */
    private static final int PRIORITY_Y = 39, PRIORITY_HEIGHT = 10;

    public EraDriveScreen(EraDriveMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 146;
        this.inventoryLabelY = 52;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Read the hovered slot once so both tooltip branches test the same slot.
        var slot = this.hoveredSlot;
        var priority = this.priorityAt(mouseX, mouseY);
        // The priority tooltip takes precedence over the slot tooltip, so a strip that overlaps a
        // slot still shows the priority.
        if (priority >= 0) {
            graphics.renderComponentTooltip(this.font, List.of(
                    Component.translatable("gui.engineered_computation.drive.priority",
                            format(CellInventory.priority(this.menu.slots.get(priority).getItem()))),
                    Component.translatable("gui.engineered_computation.drive.priority.detail").withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.engineered_computation.drive.priority.help").withStyle(ChatFormatting.DARK_GRAY)
            ), mouseX, mouseY);
        } else if (slot != null && !slot.hasItem() && this.menu.getCarried().isEmpty()
                && this.menu.slots.indexOf(slot) < this.menu.getCellSlotCount()) {
            // The empty-slot hint appears only for cell slots with nothing carried, so it never
            // hides the normal tooltip while the player is moving an item.
            graphics.renderComponentTooltip(this.font, List.of(
                    Component.translatable("gui.engineered_computation.drive.empty_slot"),
                    Component.translatable("gui.engineered_computation.drive.accepts",
                            this.menu.getAcceptedCells(this.menu.slots.indexOf(slot))).withStyle(ChatFormatting.GRAY)
            ), mouseX, mouseY);
        } else this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        ECGui.panel(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        for (var slot : this.menu.slots)
            ECGui.slot(graphics, this.leftPos + slot.x - 1, this.topPos + slot.y - 1);
        for (var i = 0; i < this.menu.getCellSlotCount(); i++)
            if (!this.menu.slots.get(i).hasItem())
                ECGui.ghost(graphics, this.menu.getGhost(i),
                        this.leftPos + this.menu.slots.get(i).x, this.topPos + this.menu.slots.get(i).y);
        for (var i = 0; i < this.menu.getCellSlotCount(); i++) {
            var slot = this.menu.slots.get(i);
            if (!hasPriority(slot)) continue; // only data cells carry a priority
            var x = this.leftPos + slot.x - 1;
            var y = this.topPos + PRIORITY_Y;
            // The strip under the cursor gets a lighter fill, found with the same hit test that
            // mouse input uses.
            graphics.fill(x, y, x + 18, y + PRIORITY_HEIGHT,
                    this.priorityAt(mouseX, mouseY) == i ? 0xFF2A3A30 : 0xFF101814);
            var priority = CellInventory.priority(slot.getItem());
            // A zero priority is drawn grey and any other value yellow.
            graphics.drawCenteredString(this.font, format(priority), x + 9, y + 1,
                    priority == 0 ? 0xFF8C9890 : 0xFFFFD24A);
        }
    }

    private static boolean hasPriority(Slot slot) {
        return slot.getItem().getItem() instanceof EraDataCell;
    }

    private static String format(int priority) {
        // %+d forces a sign, so 3 prints "+3" and -2 prints "-2". Zero is special-cased to "0"
        // because %+d would print "+0".
        return priority == 0 ? "0" : String.format(Locale.ROOT, "%+d", priority);
    }

    /**
     * Returns the first cell slot whose strip contains the point, or -1. Slots without a data cell
     * are skipped, so an invisible strip can never be clicked.
     */
    private int priorityAt(double mouseX, double mouseY) {
        for (var i = 0; i < this.menu.getCellSlotCount(); i++) {
            var slot = this.menu.slots.get(i);
            var x = mouseX - this.leftPos - (slot.x - 1);
            var y = mouseY - this.topPos - PRIORITY_Y;
            if (hasPriority(slot) && x >= 0 && x < 18 && y >= 0 && y < PRIORITY_HEIGHT)
                return i;
        }
        return -1;
    }

    private void change(int slot, boolean up) {
        // Action codes are 0 raise, 1 lower, 2 Shift raise and 3 Shift lower. The button id is
        // slot * 4 + action, so slot 2 with Shift and lower sends 11. The server must decode the
        // same layout.
        var action = this.hasShiftDown() ? (up ? 2 : 3) : (up ? 0 : 1);
        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, slot * 4 + action);
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        var slot = this.priorityAt(mouseX, mouseY);
        // Left click (0) raises and right click (1) lowers. Other buttons, and clicks outside a
        // strip, fall through to normal slot handling.
        if (slot >= 0 && (button == 0 || button == 1)) {
            this.change(slot, button == 0);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        var slot = this.priorityAt(mouseX, mouseY);
        // Scrolling up raises the priority and scrolling down lowers it. A zero scrollY falls
        // through.
        if (slot >= 0 && scrollY != 0) {
            this.change(slot, scrollY > 0);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
    }
}
