// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.world.item.ItemStack;

/** Where a server menu sends its changes (the player's connection). */
public interface ContainerSynchronizer {
    /** sendInitialData */
    void m_142589_(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data);

    /** sendSlotChange */
    void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack);

    /** sendCarriedChange */
    void m_142529_(AbstractContainerMenu menu, ItemStack carried);

    /** sendDataChange */
    void m_142145_(AbstractContainerMenu menu, int id, int value);
}
