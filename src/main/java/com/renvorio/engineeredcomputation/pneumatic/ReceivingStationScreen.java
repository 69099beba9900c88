package com.renvorio.engineeredcomputation.pneumatic;

import com.renvorio.engineeredcomputation.client.gui.ECGui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The receiving station's panel: its name, the eject switch, the 3×3 tray and the player
 * inventory beneath it.
 */
public class ReceivingStationScreen extends NamedStationScreen<ReceivingStationMenu> {

    /** The eject switch row, between the name field and the tray. */
    private static final int EJECT_Y = 36;

    /** Tooltip wrap width, as on the tube station's screen. */
    private static final int TOOLTIP_WIDTH = 200;

    public ReceivingStationScreen(ReceivingStationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The inventory block is 82 high: three rows, the 4 px gap, the hotbar and a margin.
        f_97727_ = ReceivingStationMenu.INVENTORY_Y + 82;
        // The inventory label sits 11 px above the first inventory row.
        f_97731_ = ReceivingStationMenu.INVENTORY_Y - 11;
    }

    @Override
    protected Component unnamed() {
        return ReceivingStationBlockEntity.TITLE;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.m_7286_(graphics, partialTick, mouseX, mouseY);
        renderSwitch(graphics, EJECT_Y, Component.m_237115_("gui.engineered_computation.station.eject"),
                f_97732_.isEjecting(), mouseX, mouseY);
        for (Slot slot : f_97732_.f_38839_) {
            // The -1 offsets frame the slots, which the menu places 1 pixel in.
            ECGui.slot(graphics, f_97735_ + slot.f_40220_ - 1, f_97736_ + slot.f_40221_ - 1);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280003_(graphics, mouseX, mouseY);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        if (isOverSwitch(EJECT_Y, mouseX, mouseY)) {
            graphics.m_280245_(f_96547_, f_96547_.m_92923_(
                    Component.m_237115_("gui.engineered_computation.station.eject.detail")
                            .m_130940_(ChatFormatting.GRAY), TOOLTIP_WIDTH), mouseX, mouseY);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Left button only; a miss falls through to the slots and the name field.
        if (button == 0 && clickSwitch(EJECT_Y, mouseX, mouseY, ReceivingStationMenu.TOGGLE_EJECT)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
