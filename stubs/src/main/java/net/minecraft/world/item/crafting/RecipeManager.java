// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

/** The recipes known to a level, by id; finds the one a grid forms. */
public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> byName = new LinkedHashMap<>();

    /** replaceRecipes */
    public void m_44024_(Iterable<Recipe<?>> recipes) {
        byName.clear();
        for (Recipe<?> recipe : recipes) {
            addRecipe(recipe);
        }
    }

    /** Adds one recipe (the host registers its vanilla recipes this way). */
    public void addRecipe(Recipe<?> recipe) {
        if (byName.putIfAbsent(recipe.m_6423_(), recipe) != null) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + recipe.m_6423_());
        }
    }

    /** getRecipeFor: the first recipe of the type that matches. */
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        return this.<C, T>byType(type).stream().filter(recipe -> recipe.m_5818_(container, level)).findFirst();
    }

    /** getAllRecipesFor */
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        return byType(type);
    }

    /** getRemainingItemsFor: the matching recipe's leftovers, or the grid as it is without one. */
    public <C extends Container, T extends Recipe<C>> NonNullList<net.minecraft.world.item.ItemStack> m_44069_(
            RecipeType<T> type, C container, Level level) {
        Optional<T> recipe = m_44015_(type, container, level);
        if (recipe.isPresent()) {
            return recipe.get().m_7457_(container);
        }
        NonNullList<net.minecraft.world.item.ItemStack> left =
                NonNullList.m_122780_(container.m_6643_(), net.minecraft.world.item.ItemStack.f_41583_);
        for (int i = 0; i < left.size(); i++) {
            left.set(i, container.m_8020_(i));
        }
        return left;
    }

    /** byKey */
    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }

    @SuppressWarnings("unchecked")
    private <C extends Container, T extends Recipe<C>> List<T> byType(RecipeType<T> type) {
        List<T> found = new ArrayList<>();
        for (Recipe<?> recipe : byName.values()) {
            if (recipe.m_6671_() == type) {
                found.add((T) recipe);
            }
        }
        return found;
    }
}
