// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A crafting recipe without a pattern: its ingredients, one item each, anywhere in the grid. */
public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(ResourceLocation id, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.id = id;
        this.result = result;
        this.ingredients = ingredients;
    }

    /** The shapeless serializer's fromJson: "ingredients" (at most nine) and "result". */
    public static ShapelessRecipe fromJson(ResourceLocation id, JsonObject json) {
        NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
        json.getAsJsonArray("ingredients").forEach(ingredient -> ingredients.add(Ingredient.m_43917_(ingredient)));
        if (ingredients.isEmpty() || ingredients.size() > 9) throw new JsonParseException("A shapeless recipe takes 1 to 9 ingredients");
        return new ShapelessRecipe(id, ShapedRecipe.m_151274_(json.getAsJsonObject("result")), ingredients);
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return ingredients;
    }

    @Override
    public boolean m_8004_(int gridWidth, int gridHeight) {
        return gridWidth * gridHeight >= ingredients.size();
    }

    /** matches: the grid's items, each taken by a different ingredient, and every ingredient used. */
    @Override
    public boolean m_5818_(CraftingContainer grid, Level level) {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < grid.m_6643_(); i++) {
            if (!grid.m_8020_(i).m_41619_()) items.add(grid.m_8020_(i));
        }
        return items.size() == ingredients.size() && assign(items, 0, new boolean[ingredients.size()]);
    }

    private boolean assign(List<ItemStack> items, int item, boolean[] used) {
        if (item == items.size()) return true;
        for (int i = 0; i < ingredients.size(); i++) {
            if (!used[i] && ingredients.get(i).test(items.get(item))) {
                used[i] = true;
                if (assign(items, item + 1, used)) return true;
                used[i] = false;
            }
        }
        return false;
    }

    @Override
    public ItemStack m_5874_(CraftingContainer grid, RegistryAccess registries) {
        return result.m_41777_();
    }
}
