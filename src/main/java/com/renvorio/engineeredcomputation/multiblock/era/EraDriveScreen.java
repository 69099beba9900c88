/*
 * Client screen for EraDriveMenu that draws the panel, slot frames and a priority badge under each
 * cell slot holding an ERA data cell. Hovering a badge shows its priority, and clicking or
 * scrolling over it sends an encoded button id to the server, which makes the change; the badge
 * shows the new value once the slot contents sync back. Empty cell slots get their own tooltip
 * naming the cells they accept.
 */
package com.renvorio.engineeredcomputation.multiblock.era;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.storage.CellInventory;
import com.renvorio.engineeredcomputation.storage.EraDataCell;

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

    private static final int PRIORITY_Y = 39;
    private static final int PRIORITY_HEIGHT = 10;

    public EraDriveScreen(EraDriveMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        f_97726_ = 176;
        f_97727_ = 146;
        // Puts the inventory label 11 pixels above the first row of player slots, at y 52.
        f_97731_ = EraDriveMenu.INVENTORY_Y - 11;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // The priority badge and empty cell slots get their own tooltips instead of the vanilla one.
        Slot slot = f_97734_;
        // Badges are checked first, so their tooltip takes precedence over any slot tooltip.
        int hoveredBadge = priorityAt(mouseX, mouseY);
        if (hoveredBadge >= 0) {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237110_("gui.engineered_computation.drive.priority",
                            format(CellInventory.priority(f_97732_.f_38839_.get(hoveredBadge).m_7993_()))),
                    Component.m_237115_("gui.engineered_computation.drive.priority.detail")
                            .m_130940_(ChatFormatting.GRAY),
                    Component.m_237115_("gui.engineered_computation.drive.priority.help")
                            .m_130940_(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
        } else if (slot != null && !slot.m_6657_() && f_97732_.m_142621_().m_41619_()
                && f_97732_.f_38839_.indexOf(slot) < f_97732_.getCellSlotCount()) {
            // Reached only for an empty cell slot while nothing is carried on the cursor; player
            // slots keep the default tooltip.
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237115_("gui.engineered_computation.drive.empty_slot"),
                    Component.m_237110_("gui.engineered_computation.drive.accepts", f_97732_.getAcceptedCells())
                            .m_130940_(ChatFormatting.GRAY)), mouseX, mouseY);
        } else {
            m_280072_(graphics, mouseX, mouseY);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        ECGui.panel(graphics, f_97735_, f_97736_, f_97726_, f_97727_);

        for (Slot slot : f_97732_.f_38839_) {
            // Frames are drawn one pixel up and left of each slot's item position so the 18-pixel
            // frame surrounds the 16-pixel item.
            ECGui.slot(graphics, f_97735_ + slot.f_40220_ - 1, f_97736_ + slot.f_40221_ - 1);
        }

        // Priority badge below each cell that has one.
        for (int i = 0; i < f_97732_.getCellSlotCount(); i++) {
            Slot slot = f_97732_.f_38839_.get(i);
            if (!hasPriority(slot)) continue;
            int x = f_97735_ + slot.f_40220_ - 1;
            // Badges sit at y 39, just under the cell slot frames that span y 19 to 37, and above
            // the inventory label at y 52.
            int y = f_97736_ + PRIORITY_Y;
            // The hovered badge gets a lighter fill.
            graphics.m_280509_(x, y, x + 18, y + PRIORITY_HEIGHT,
                    priorityAt(mouseX, mouseY) == i ? 0xFF2A3A30 : 0xFF101814);
            // A zero priority is drawn in a muted colour.
            int priority = CellInventory.priority(slot.m_7993_());
            // Centred on the badge by drawing at its midpoint, 9 pixels in.
            graphics.m_280137_(f_96547_, format(priority), x + 9, y + 1, priority == 0 ? 0xFF8C9890 : 0xFFFFD24A);
        }
    }

    private static boolean hasPriority(Slot slot) {
        return slot.m_7993_().m_41720_() instanceof EraDataCell;
    }

    /** Signed priority; zero is shown without a sign. */
    private static String format(int priority) {
        // For example 5 gives "+5", -3 gives "-3", and 0 gives "0".
        return priority == 0 ? "0" : String.format(Locale.ROOT, "%+d", priority);
    }

    private int priorityAt(double mouseX, double mouseY) {
        for (int i = 0; i < f_97732_.getCellSlotCount(); i++) {
            Slot slot = f_97732_.f_38839_.get(i);
            // Makes the mouse position relative to the badge's top-left corner, which sits one
            // pixel left of the slot's item position.
            double x = mouseX - f_97735_ - (slot.f_40220_ - 1);
            double y = mouseY - f_97736_ - PRIORITY_Y;
            // Slots without a data cell have no badge and so can never be hit.
            if (hasPriority(slot) && x >= 0 && x < 18 && y >= 0 && y < PRIORITY_HEIGHT) return i;
        }
        return -1;
    }

    private void change(int slot, boolean up) {
        // Holding shift selects steps of ten instead of one.
        int action = m_96638_()
                ? (up ? EraDriveMenu.PRIORITY_UP_TEN : EraDriveMenu.PRIORITY_DOWN_TEN)
                : (up ? EraDriveMenu.PRIORITY_UP : EraDriveMenu.PRIORITY_DOWN);
        // The client only sends the encoded id and never changes the stack itself; e.g. a
        // shift-raise on slot 2 sends 2 * 4 + 2 = 10.
        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, slot * EraDriveMenu.PRIORITY_ACTIONS + action);
        // The click sound plays locally at once, without waiting for the server.
        f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int slot = priorityAt(mouseX, mouseY);
        // 0 raises, 1 lowers; every other button falls through to the slots untouched.
        if (slot >= 0 && (button == 0 || button == 1)) {
            change(slot, button == 0);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        int slot = priorityAt(mouseX, mouseY);
        // Scrolling up raises and scrolling down lowers; a zero delta or a scroll off any badge
        // goes to the parent.
        if (slot >= 0 && scrollY != 0) {
            change(slot, scrollY > 0);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Title and inventory label are drawn in dark grey without shadow.
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }
}
