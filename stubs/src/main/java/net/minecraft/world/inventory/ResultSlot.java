// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.common.ForgeHooks;

/**
 * The crafting result slot: nothing can be put in; taking the result uses one of each
 * ingredient in the grid and leaves the recipe's remaining items there.
 */
public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;
    private int removeCount;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        return false;
    }

    @Override
    public ItemStack m_6201_(int amount) {
        if (m_6657_()) {
            removeCount += Math.min(amount, m_7993_().m_41613_());
        }
        return super.m_6201_(amount);
    }

    @Override
    protected void m_7169_(ItemStack stack, int amount) {
        removeCount += amount;
        m_5845_(stack);
    }

    @Override
    protected void m_6405_(int amount) {
        removeCount += amount;
    }

    /** checkTakeAchievements: tells the item it was crafted. */
    @Override
    protected void m_5845_(ItemStack stack) {
        if (removeCount > 0) {
            stack.m_41720_().m_7836_(stack, player.m_9236_(), player);
        }
        removeCount = 0;
    }

    @Override
    public void m_142406_(Player taker, ItemStack stack) {
        m_5845_(stack);
        ForgeHooks.setCraftingPlayer(taker);
        NonNullList<ItemStack> remaining = taker.m_9236_().m_7465_()
                .m_44069_(RecipeType.f_44107_, craftSlots, taker.m_9236_());
        ForgeHooks.setCraftingPlayer(null);
        for (int i = 0; i < remaining.size(); i++) {
            ItemStack inGrid = craftSlots.m_8020_(i);
            ItemStack left = remaining.get(i);
            if (!inGrid.m_41619_()) {
                craftSlots.m_7407_(i, 1);
                inGrid = craftSlots.m_8020_(i);
            }
            if (!left.m_41619_()) {
                if (inGrid.m_41619_()) {
                    craftSlots.m_6836_(i, left);
                } else if (ItemStack.m_150942_(inGrid, left)) {
                    left.m_41769_(inGrid.m_41613_());
                    craftSlots.m_6836_(i, left);
                } else if (!player.m_150109_().m_36054_(left)) {
                    player.m_36176_(left, false);
                }
            }
        }
    }
}
