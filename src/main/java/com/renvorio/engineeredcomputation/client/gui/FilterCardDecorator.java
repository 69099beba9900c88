package com.renvorio.engineeredcomputation.client.gui;

import com.renvorio.engineeredcomputation.adapter.ProgramEntry;
import com.renvorio.engineeredcomputation.catalogue.FilterCardItem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.IItemDecorator;

/**
 * Draws a filter card's filter icon at half size over the card's own
 * inventory slot, so the filter can be seen at a glance.
 */
public final class FilterCardDecorator implements IItemDecorator {
    private static final float SCALE = 0.5F;

    @Override
    public boolean render(GuiGraphics graphics, Font font, ItemStack stack, int x, int y) {
        ProgramEntry filter = FilterCardItem.filter(stack);
        // An empty filter skips the icon lookup, and an empty icon then draws nothing.
        var icon = filter.isEmpty() ? ItemStack.f_41583_ : ECGui.entryIcon(filter);

        if (icon.m_41619_()) return false;

        var pose = graphics.m_280168_();

        pose.m_85836_();
        // Moves to the slot's centre, 8 pixels into a 16-pixel slot, and forward so the icon sits
        // over the card's own item. At half scale the icon covers the lower-right quarter.
        pose.m_252880_(x + 8, y + 8, 160);
        pose.m_85841_(SCALE, SCALE, SCALE);
        graphics.m_280480_(icon, 0, 0);
        pose.m_85849_();

        return false;
    }
}
