// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    /** matches */
    boolean m_5818_(C container, Level level);

    /** assemble: the result for these inputs. */
    ItemStack m_5874_(C container, RegistryAccess registries);

    /** canCraftInDimensions */
    boolean m_8004_(int width, int height);

    /** getResultItem */
    ItemStack m_8043_(RegistryAccess registries);

    /** getRemainingItems: what stays in each slot after crafting (e.g. an empty bucket). */
    default NonNullList<ItemStack> m_7457_(C container) {
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < remaining.size(); i++) {
            Item left = container.m_8020_(i).m_41720_().m_41469_();
            if (left != null) {
                remaining.set(i, new ItemStack(left));
            }
        }
        return remaining;
    }

    /** getIngredients */
    default NonNullList<Ingredient> m_7527_() {
        return NonNullList.m_122779_();
    }

    /** getId */
    ResourceLocation m_6423_();

    /** getType */
    RecipeType<?> m_6671_();
}
