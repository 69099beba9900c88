// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

/** Tints an item's model faces by tint index. */
@FunctionalInterface
public interface ItemColor {
    int m_92671_(ItemStack stack, int tintIndex);
}
