/*
 * Draws a station menu and turns clicks into menu button ids. The new-items switch gives way to a
 * grey note while a filter card is socketed. On a filtering station the socket and player
 * inventory frames, a filter label and the allow/block toggle also appear, and the waiting count
 * moves lower. Shown values come from the menu's synced data, so a click only sends a button id
 * and the display changes when the server's value syncs back. Tooltips are picked one at a time by
 * where the mouse is and wrapped to a fixed width.
 */
package com.renvorio.engineeredcomputation.pneumatic;

import com.renvorio.engineeredcomputation.client.gui.ECGui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The station's interface: the new-items switch, or a note in its place when a
 * filter card is in, the waiting count, and - on a filtering station - the
 * card's socket with the whole player inventory beneath it.
 */
public class TubeStationScreen extends NamedStationScreen<TubeStationMenu> {

    /**
     * Offsets from the top of the panel. The waiting count drops from 60 to 80 on a filtering
     * station so it clears the socket row.
     */
    private static final int NEW_ITEMS_Y = 38;
    private static final int STATUS_Y = 60;
    private static final int FILTER_STATUS_Y = 80;

    /** Where the allow/block toggle sits on a filtering station, screen coordinates. */
    private static final int MODE_X = 136;
    private static final int MODE_Y = 59;

    /** Tooltip wrap width used everywhere on this screen. */
    private static final int TOOLTIP_WIDTH = 200;

    public TubeStationScreen(TubeStationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 186 fits the socket and the full inventory, whose hotbar runs from 162 to 180; 76 holds
        // only the switch and the count. The inventory label at 93 sits above the first row at
        // 104.
        f_97727_ = menu.filters() ? 186 : 76;
        f_97731_ = 93;
    }

    @Override
    protected Component unnamed() {
        return f_97732_.getInventoryName();
    }

    /** Whether a filter card is socketed, which replaces the new-items switch. */
    private boolean filtered() {
        // True only on a filtering station with a card in its socket; an empty socket leaves the
        // switch in place.
        return f_97732_.filters() && StationFilter.isCard(f_97732_.getFilterCard());
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.m_7286_(graphics, partialTick, mouseX, mouseY);

        Component newItems = Component.m_237115_("gui.engineered_computation.station.new_items");
        if (filtered()) {
            // The note is cut to the panel width minus 8 pixels on each side.
            graphics.m_280649_(f_96547_,
                    ECGui.fit(f_96547_, Component.m_237115_("gui.engineered_computation.station.by_card"),
                            f_97726_ - 16),
                    f_97735_ + 8, f_97736_ + NEW_ITEMS_Y + 3, 0x707070, false);
        } else {
            renderSwitch(graphics, NEW_ITEMS_Y, newItems, f_97732_.takesNewItems(), mouseX, mouseY);
        }

        if (f_97732_.filters()) {
            // Each frame is drawn one pixel up and left of its slot, undoing the offset the menu
            // gives the socket.
            for (Slot slot : f_97732_.f_38839_) {
                ECGui.slot(graphics, f_97735_ + slot.f_40220_ - 1, f_97736_ + slot.f_40221_ - 1);
            }
            graphics.m_280614_(f_96547_, Component.m_237115_("gui.engineered_computation.station.filter"),
                    f_97735_ + 8, f_97736_ + TubeStationMenu.FILTER_Y + 5, 0x404040, false);
            ECGui.filterMode(graphics, f_97735_ + MODE_X, f_97736_ + MODE_Y,
                    f_97732_.isBlocking(), isOverMode(mouseX, mouseY));
        }

        graphics.m_280614_(f_96547_, Component.m_237110_(
                        "gui.engineered_computation.station.waiting", f_97732_.getPendingRequests()),
                f_97735_ + 8, f_97736_ + (f_97732_.filters() ? FILTER_STATUS_Y : STATUS_Y), 0x707070, false);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280003_(graphics, mouseX, mouseY);
        if (f_97732_.filters()) {
            // The player inventory title appears only when the inventory slots do.
            graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        List<Component> lines = new ArrayList<>();
        // The first matching case wins, so the by-card note and the switch, which share a spot,
        // never both show a tooltip.
        if (filtered() && isOver(mouseX, mouseY, 8, NEW_ITEMS_Y, f_97726_ - 16, 14)) {
            lines.add(Component.m_237115_("gui.engineered_computation.station.by_card.detail")
                    .m_130940_(ChatFormatting.GRAY));
        } else if (!filtered() && isOverSwitch(NEW_ITEMS_Y, mouseX, mouseY)) {
            lines.add(Component.m_237115_("gui.engineered_computation.station.new_items.detail")
                    .m_130940_(ChatFormatting.GRAY));
        } else if (f_97732_.filters() && isOverMode(mouseX, mouseY)) {
            // Three lines: the mode in red for block or green for allow, what it does at a
            // station, and a darker hint for what a click switches to.
            String mode = f_97732_.isBlocking() ? "block" : "allow";
            lines.add(Component.m_237115_("gui.engineered_computation.adapter.mode." + mode)
                    .m_130940_(f_97732_.isBlocking() ? ChatFormatting.RED : ChatFormatting.GREEN));
            lines.add(Component.m_237115_("gui.engineered_computation.station.mode." + mode)
                    .m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237115_(f_97732_.isBlocking()
                            ? "gui.engineered_computation.adapter.mode.to_allow"
                            : "gui.engineered_computation.adapter.mode.to_block")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        } else if (f_97732_.filters() && f_97732_.getFilterCard().m_41619_() && f_97732_.m_142621_().m_41619_()
                && isOver(mouseX, mouseY, TubeStationMenu.FILTER_X, TubeStationMenu.FILTER_Y, 18, 18)) {
            // Shown only while the socket is empty and the cursor holds nothing.
            lines.add(Component.m_237115_("gui.engineered_computation.station.filter.empty")
                    .m_130940_(ChatFormatting.GRAY));
        }

        if (lines.isEmpty()) {
            return;
        }
        // Each line wraps to 200 pixels on its own, keeping its colour, before all of them go into
        // one tooltip.
        List<FormattedCharSequence> wrapped = new ArrayList<>();
        for (Component line : lines) {
            wrapped.addAll(f_96547_.m_92923_(line, TOOLTIP_WIDTH));
        }
        graphics.m_280245_(f_96547_, wrapped, mouseX, mouseY);
    }

    private boolean isOverMode(double mouseX, double mouseY) {
        return isOver(mouseX, mouseY, MODE_X, MODE_Y, 11, 11);
    }

    private boolean isOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Turns screen coordinates into panel coordinates. The box is half-open: for the 11 by 11
        // mode toggle at 136, 59, a relative x from 0 up to but not including 11 counts.
        double relX = mouseX - f_97735_ - x;
        double relY = mouseY - f_97736_ - y;
        return relX >= 0 && relY >= 0 && relX < width && relY < height;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button acts, and the switch ignores clicks while a card decides instead.
        if (button == 0 && !filtered() && clickSwitch(NEW_ITEMS_Y, mouseX, mouseY, TubeStationMenu.TOGGLE_NEW_ITEMS)) {
            return true;
        }
        if (button == 0 && f_97732_.filters() && isOverMode(mouseX, mouseY)) {
            // Sends the toggle id to the server menu's button handler and plays the button click
            // sound; the displayed mode changes when the synced blocking flag does.
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, TubeStationMenu.TOGGLE_FILTER_MODE);
            f_96541_.m_91106_().m_120367_(
                    SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
