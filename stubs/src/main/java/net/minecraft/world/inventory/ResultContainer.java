// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** The one-slot container a crafting result sits in; remembers the recipe that made it. */
public class ResultContainer implements Container {
    private final NonNullList<ItemStack> itemStacks = NonNullList.m_122780_(1, ItemStack.f_41583_);
    @Nullable
    private Recipe<?> recipeUsed;

    @Override
    public int m_6643_() {
        return 1;
    }

    @Override
    public boolean m_7983_() {
        return itemStacks.get(0).m_41619_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return itemStacks.get(0);
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        return ContainerHelper.m_18966_(itemStacks, 0);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(itemStacks, 0);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        itemStacks.set(0, stack);
    }

    @Override
    public void m_6596_() {
    }

    @Override
    public boolean m_6542_(Player player) {
        return true;
    }

    @Override
    public void m_6211_() {
        itemStacks.set(0, ItemStack.f_41583_);
    }

    /** setRecipeUsed: every recipe is unlocked in the stand-in, so it is always allowed. */
    public boolean m_40135_(Level level, ServerPlayer player, Recipe<?> recipe) {
        this.recipeUsed = recipe;
        return true;
    }
}
