/*
 * Runs a movable popup that edits the filter stored on the card in the teletype menu's card slot
 * and sends each edit and item drop to the server as a ProgramEditPayload. The popup never closes
 * itself directly. It only sets a flag that isClosed reports, either from the close button, from
 * Escape or from tick once the card is gone. tick also copies fresh filter values from the menu
 * into the text field. Position lives in x and y and changes only through moveTo, which also moves
 * the field, so every hit test and draw call shares one origin.
 */
package com.renvorio.engineeredcomputation.client.screen.terminal;

import com.mojang.blaze3d.platform.InputConstants;
import com.renvorio.engineeredcomputation.catalogue.FilterCardItem;
import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.client.gui.FilterTextField;
import com.renvorio.engineeredcomputation.client.gui.GuiIcon;
import com.renvorio.engineeredcomputation.program.ProgramEditPayload;
import com.renvorio.engineeredcomputation.program.ProgramEntry;
import com.renvorio.engineeredcomputation.terminal.teletype.TeletypeMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The filter card editor: a draggable immediate-mode popup with one
 * {@link FilterTextField} and an entry slot that accepts item drops.
 *
 * <p>The value comes from {@link TeletypeMenu#cardFilter()}; edits are sent to
 * the server as {@link ProgramEditPayload}s. The editor closes by itself once
 * no filter card sits in the menu's card slot.
 */
final class CardEditor {
    static final int WIDTH = 175;
    private static final int TITLE_HEIGHT = 14;
    /**
     * Height is the 14-pixel title bar plus 26 for the entry row, 40 in total, and ENTRY_Y puts
     * that row 3 pixels below the title.
     */
    static final int HEIGHT = TITLE_HEIGHT + 26;
    private static final int ENTRY_Y = TITLE_HEIGHT + 3;
    private static final int CLOSE_SIZE = 11;

    private final TeletypeMenu menu;
    private final Font font;
    private final FilterTextField field;

    private int x;
    private int y;
    private boolean dragging;
    private int dragX;
    private int dragY;
    private boolean closed;
    /**
     * Holds the last filter value copied into the field, which tick compares against to notice
     * changes arriving from the server.
     */
    private ProgramEntry shown;

    CardEditor(TeletypeMenu menu, Font font, int x, int y) {
        this.menu = menu;
        this.font = font;
        this.field = new FilterTextField(font, 0, 0, 143, this::send);
        moveTo(x, y);
        this.shown = menu.cardFilter();
        field.show(shown);
    }

    boolean isClosed() {
        return closed;
    }

    private ItemStack card() {
        // Reads the card slot at menu index 36; tick, the title text and the closing rule all
        // depend on it.
        return menu.getSlot(36).getItem();
    }

    void tick() {
        if (!(card().getItem() instanceof FilterCardItem)) {
            closed = true;
            return;
        }
        // Refreshes only while the field is unfocused, so text the player is typing is not
        // overwritten by the menu's value before the edit round-trips.
        if (!field.isFocused() && !menu.cardFilter().equals(shown)) {
            shown = menu.cardFilter();
            field.show(shown);
        }
    }

    private void moveTo(int newX, int newY) {
        Minecraft minecraft = Minecraft.getInstance();
        // Keeps the window fully on screen. The Math.max(0, ...) matters when the scaled window is
        // narrower than WIDTH: Math.clamp throws if its upper bound is below its lower one, so the
        // editor is pinned at 0 instead.
        this.x = Math.clamp(newX, 0, Math.max(0, minecraft.getWindow().getGuiScaledWidth() - WIDTH));
        this.y = Math.clamp(newY, 0, Math.max(0, minecraft.getWindow().getGuiScaledHeight() - HEIGHT));
        // The field sits right of the entry slot, past a 5-pixel margin, the 18-pixel slot and a
        // 4-pixel gap, so at x + 27, and 2 pixels below the row's top.
        field.setPosition(x + 5 + 18 + 4, y + ENTRY_Y + 2);
    }

    private void send(ProgramEditPayload.Action action, String text) {
        PacketDistributor.sendToServer(
                new ProgramEditPayload(menu.containerId, 0, action, text));
    }

    // --- window plumbing -------------------------------------------------

    boolean isOver(double mouseX, double mouseY) {
        // The field's own hit area counts too, even where it reaches past the window rectangle.
        return (mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + HEIGHT)
                || field.isOver(mouseX, mouseY);
    }

    Rect2i area() {
        return new Rect2i(x, y, WIDTH, HEIGHT);
    }

    private boolean isOverClose(double mouseX, double mouseY) {
        // The close button spans x + 160 to x + 171 and y + 3 to y + 14, and render draws its
        // cross at x + 163, y + 6 inside it.
        int closeX = x + WIDTH - CLOSE_SIZE - 4;
        return mouseX >= closeX && mouseX < closeX + CLOSE_SIZE
                && mouseY >= y + 3 && mouseY < y + 3 + CLOSE_SIZE;
    }

    private boolean isOverTitle(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + TITLE_HEIGHT;
    }

    private boolean isOverEntry(double mouseX, double mouseY) {
        return mouseX >= x + 5 && mouseX < x + 5 + 18
                && mouseY >= y + ENTRY_Y && mouseY < y + ENTRY_Y + 18;
    }

    // --- rendering ---------------------------------------------------------

    void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.pose().pushPose();
        // Lift the popup above the screen's items and text.
        graphics.pose().translate(0, 0, 400);
        ECGui.panel(graphics, x, y, WIDTH, HEIGHT);
        graphics.drawString(font, ECGui.fit(font, card().getHoverName(), 150),
                x + 6, y + 4, 0x404040, false);
        ECGui.button(graphics, x + WIDTH - CLOSE_SIZE - 4, y + 3, CLOSE_SIZE, CLOSE_SIZE,
                isOverClose(mouseX, mouseY));
        GuiIcon.CROSS.draw(graphics, x + WIDTH - CLOSE_SIZE - 1, y + 6);

        int entryX = x + 5;
        int entryY = y + ENTRY_Y;
        ECGui.slot(graphics, entryX, entryY);
        graphics.renderItem(ECGui.entryIcon(menu.cardFilter()), entryX + 1, entryY + 1);
        if (isOverEntry(mouseX, mouseY)) {
            graphics.fill(entryX + 1, entryY + 1, entryX + 1 + 16, entryY + 1 + 16,
                    0x80FFFFFF);
        }
        field.render(graphics, mouseX, mouseY, partialTick);
        graphics.pose().popPose();
    }

    List<Component> tooltip(double mouseX, double mouseY) {
        // The entry tooltip is held back while the cursor carries a stack; after it, the close
        // button and then the field get their turn.
        if (isOverEntry(mouseX, mouseY) && menu.getCarried().isEmpty()) {
            return FilterTextField.entryTooltip(menu.cardFilter());
        }
        if (isOverClose(mouseX, mouseY)) {
            return List.of(Component.translatable("gui.engineered_computation.card_editor.close"));
        }
        return field.tooltip(mouseX, mouseY);
    }

    // --- input -------------------------------------------------------------

    /** @return true when the click belonged to the editor window */
    boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The field sees the click first and may claim it even when the click falls outside the
        // window rectangle.
        if (field.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (!isOver(mouseX, mouseY)) {
            return false;
        }
        if (isOverClose(mouseX, mouseY) && button == 0) {
            closed = true;
            Minecraft.getInstance().getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        } else if (isOverTitle(mouseX, mouseY) && button == 0) {
            dragging = true;
            // Stores the grab offset so that moveTo keeps the same point of the title under the
            // cursor instead of snapping the corner to it.
            dragX = (int) mouseX - x;
            dragY = (int) mouseY - y;
        } else if (isOverEntry(mouseX, mouseY)) {
            // A right click clears the entry both on the server and in the field. Any other button
            // with a carried stack sends SET_ITEM, and with an empty hand it focuses the text
            // field.
            if (button == 1) {
                send(ProgramEditPayload.Action.CLEAR, "");
                field.clear();
            } else if (!menu.getCarried().isEmpty()) {
                send(ProgramEditPayload.Action.SET_ITEM, "");
            } else {
                field.setFocused(true);
            }
        }
        // Any click inside the window is claimed, even one that hits no control, so it does not
        // fall through to what lies underneath.
        return true;
    }

    boolean mouseDragged(double mouseX, double mouseY) {
        if (!dragging) {
            return false;
        }
        moveTo((int) mouseX - dragX, (int) mouseY - dragY);
        return true;
    }

    boolean mouseReleased() {
        // Reports whether a drag was in progress, so the caller can tell whether the release
        // belonged to the editor.
        boolean was = dragging;
        dragging = false;
        return was;
    }

    boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The field sees keys first, so Escape closes the editor only when the field did not
        // consume it, and the key then counts as handled.
        if (field.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (keyCode == InputConstants.KEY_ESCAPE) {
            closed = true;
            return true;
        }
        return false;
    }

    boolean charTyped(char codePoint, int modifiers) {
        return field.charTyped(codePoint, modifiers);
    }
}
