/*
 * Edits the entries of a program floppy from the client side. A row of cells is drawn from the
 * menu's synced program, one cell is selected at a time, and a text field shows the selected
 * entry. Edits typed into the field and clicks on the cells are sent to the server as
 * ProgramEditPayload messages that carry the container id and the selected index. Nothing here
 * changes the program directly; the screen re-reads it each tick while the field isn't focused.
 * The field is created in init, which has to run before rendering or any input reaches it.
 */
package com.renvorio.engineeredcomputation.client.screen.program;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.client.gui.FilterTextField;
import com.renvorio.engineeredcomputation.program.Program;
import com.renvorio.engineeredcomputation.program.ProgramEditPayload;
import com.renvorio.engineeredcomputation.program.ProgramEntry;
import com.renvorio.engineeredcomputation.program.ProgramFloppyMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class ProgramFloppyScreen extends AbstractContainerScreen<ProgramFloppyMenu> {

    private static final int TAG_Y = 44;
    private static final int FIELD_X = 7;

    private FilterTextField field;
    /**
     * This survives a re-run of init, because init shows select(selected) rather than resetting
     * the selection to the first entry.
     */
    private int selected = 0;
    /**
     * The entry last put into the field; containerTick compares the synced program against it to
     * notice changes made on the server.
     */
    private ProgramEntry shownEntry = ProgramEntry.EMPTY;

    public ProgramFloppyScreen(ProgramFloppyMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        this.inventoryLabelY = 73;
    }

    @Override
    protected void init() {
        super.init();

        // This is built after super.init so that leftPos and topPos are already set. Passing send
        // as the callback routes every edit from the field to the entry that is selected at that
        // moment.
        field = new FilterTextField(font, leftPos + FIELD_X, topPos + TAG_Y, imageWidth - FIELD_X - 8, this::send);
        select(selected);
    }

    /**
     * Shows an entry in the field. Also re-run every tick while the field isn't focused,
     * so changes to the synced program show up.
     */
    private void select(int index) {
        selected = index;
        shownEntry = menu.program().get(index);
        field.show(shownEntry);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // This is skipped while the field is focused, so a server update can't overwrite text that
        // is still being typed.
        if (!field.isFocused() && !menu.program().get(selected).equals(shownEntry)) {
            select(selected);
        }
    }

    private void send(ProgramEditPayload.Action action, String value) {
        PacketDistributor.sendToServer(new ProgramEditPayload(menu.containerId, selected, action, value));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        field.render(graphics, mouseX, mouseY, partialTick);

        int entry = entryAt(mouseX, mouseY);
        List<Component> modeTooltip = field.tooltip(mouseX, mouseY);
        // The entry tooltip comes first, then the field's mode tooltip, then the usual item
        // tooltip. The entry tooltip is hidden while an item is carried, so it doesn't cover the
        // item being placed.
        if (entry >= 0 && menu.getCarried().isEmpty()) {
            graphics.renderComponentTooltip(font,
                    FilterTextField.entryTooltip(menu.program().get(entry)), mouseX, mouseY);
        } else if (!modeTooltip.isEmpty()) {
            graphics.renderComponentTooltip(font, modeTooltip, mouseX, mouseY);
        } else {
            renderTooltip(graphics, mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = leftPos;
        int top = topPos;
        ECGui.panel(graphics, left, top, imageWidth, imageHeight);

        // Frame the active slots.
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                ECGui.slot(graphics, left + slot.x - 1, top + slot.y - 1);
            }
        }

        Program program = menu.program();
        for (int i = 0; i < menu.size(); i++) {
            // Cells sit 18 px apart starting at x=8, so index 2 starts at left+44, the same
            // geometry that entryAt and entryArea use.
            int ex = left + 8 + i * 18;
            int ey = top + 20;
            ECGui.slot(graphics, ex, ey);
            ItemStack shown = ECGui.entryIcon(program.get(i));
            graphics.renderItem(shown, ex + 1, ey + 1);
            // Mark tagged entries with a small '#' in the bottom corner.
            if (program.get(i).tag().isPresent()) {
                graphics.drawString(font, "#", ex + 12, ey + 10, 0x55FFFF, true);
            }
            if (i == selected) {
                graphics.renderOutline(ex, ey, 18, 18, 0xFFFFFFFF);
            }
            if (i == entryAt(mouseX, mouseY)) {
                graphics.fill(ex + 1, ey + 1, ex + 17, ey + 17, 0x80FFFFFF);
            }
        }
    }

    public Rect2i entryArea(int index) {
        return new Rect2i(leftPos + 8 + index * 18, topPos + 20, 18, 18);
    }

    private int entryAt(double mouseX, double mouseY) {
        double px = mouseX - leftPos - 8;
        double py = mouseY - topPos - 20;
        // For example, a point 45 px past left+8 gives px=45 and index 2. Any px at or beyond
        // size*18 lies outside the row, so a program of size 0 returns -1 everywhere.
        if (px < 0 || py < 0 || py >= 18 || px >= menu.size() * 18) {
            return -1;
        }
        return (int) (px / 18);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The field gets the click before the entries do.
        if (field.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        int entry = entryAt(mouseX, mouseY);
        if (entry >= 0) {
            // Setting selected before send makes CLEAR and SET_ITEM target the clicked entry
            // without calling select. The field is cleared, and containerTick re-selects once the
            // synced entry differs from shownEntry.
            selected = entry;
            if (button == 1) {
                // Right-click clears the entry.
                send(ProgramEditPayload.Action.CLEAR, "");
                field.clear();
            } else if (!menu.getCarried().isEmpty()) {
                // An item in hand sets the entry to that item instead of selecting it.
                send(ProgramEditPayload.Action.SET_ITEM, "");
                field.clear();
            } else {
                select(entry);
                field.setFocused(true);
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The field sees each key first, so keys it consumes never reach the container screen's
        // own key handling.
        if (field.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return field.charTyped(codePoint, modifiers) || super.charTyped(codePoint, modifiers);
    }
}
