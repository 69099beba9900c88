// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/** Draws extra decorations over an item in a GUI slot. */
public interface IItemDecorator {
    /** Returns true if it changed the render state (ignored by the stand-in). */
    boolean render(GuiGraphics graphics, Font font, ItemStack stack, int x, int y);
}
