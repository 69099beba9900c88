package com.renvorio.engineeredcomputation.catalogue;

import com.renvorio.engineeredcomputation.client.gui.ECGui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The open deck: its card slots in rows of {@link CardDeckMenu#COLUMNS}, how many are filled, and
 * the player inventory beneath.
 */
public class CardDeckScreen extends AbstractContainerScreen<CardDeckMenu> {

    public CardDeckScreen(CardDeckMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97726_ = 176;
        // The panel grows with the deck: the inventory block below the card rows is 82 high.
        int inventoryY = CardDeckMenu.inventoryY(menu.getCapacity());
        f_97727_ = inventoryY + 82;
        // The inventory label sits 11 px above the first inventory row.
        f_97731_ = inventoryY - 11;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop goes first, so slots and items are painted over it.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        ECGui.panel(graphics, f_97735_, f_97736_, f_97726_, f_97727_);
        for (Slot slot : f_97732_.f_38839_) {
            // Each frame is drawn one pixel up and left of its slot's position.
            ECGui.slot(graphics, f_97735_ + slot.f_40220_ - 1, f_97736_ + slot.f_40221_ - 1);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, ECGui.LABEL, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, ECGui.LABEL, false);
        // Filled card slots out of the deck's capacity, right-aligned on the title line.
        int filled = 0;
        for (int i = 0; i < f_97732_.getCapacity(); i++) {
            if (f_97732_.f_38839_.get(i).m_6657_()) filled++;
        }
        Component count = Component.m_237113_(filled + " / " + f_97732_.getCapacity());
        graphics.m_280614_(f_96547_, count, f_97726_ - 8 - f_96547_.m_92852_(count), f_97729_, ECGui.LABEL, false);
    }
}
