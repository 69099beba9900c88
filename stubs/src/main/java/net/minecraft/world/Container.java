// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
    int LARGE_MAX_STACK_SIZE = 64;

    /** getContainerSize */
    int m_6643_();

    /** isEmpty */
    boolean m_7983_();

    /** getItem */
    ItemStack m_8020_(int slot);

    /** removeItem: splits up to count off the slot. */
    ItemStack m_7407_(int slot, int count);

    /** removeItemNoUpdate: empties the slot and returns what it held. */
    ItemStack m_8016_(int slot);

    /** setItem */
    void m_6836_(int slot, ItemStack stack);

    /** getMaxStackSize */
    default int m_6893_() {
        return LARGE_MAX_STACK_SIZE;
    }

    /** setChanged */
    void m_6596_();

    /** stillValid */
    boolean m_6542_(Player player);

    /** canPlaceItem */
    default boolean m_7013_(int slot, ItemStack stack) {
        return true;
    }

    /** clearContent */
    void m_6211_();

    /** stillValidBlockEntity: the block entity is still in its level and the player within 8 blocks. */
    static boolean m_272074_(BlockEntity blockEntity, Player player) {
        return m_271806_(blockEntity, player, 8);
    }

    /** stillValidBlockEntity with a reach */
    static boolean m_271806_(BlockEntity blockEntity, Player player, int distance) {
        var level = blockEntity.m_58904_();
        var pos = blockEntity.m_58899_();
        if (level == null || level.m_7702_(pos) != blockEntity) {
            return false;
        }
        return player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)
                <= (double) distance * distance;
    }
}
