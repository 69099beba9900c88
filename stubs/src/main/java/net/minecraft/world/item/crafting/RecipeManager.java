// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/** The recipes known to a level, by id; finds the one a grid forms. */
public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<ResourceLocation, Recipe<?>> byName = new LinkedHashMap<>();

    /** replaceRecipes */
    public void m_44024_(Iterable<Recipe<?>> recipes) {
        byName.clear();
        for (Recipe<?> recipe : recipes) {
            addRecipe(recipe);
        }
    }

    /**
     * Stand-in for the game's data load: reads every data/&lt;namespace&gt;/recipes/&lt;path&gt;.json on the
     * classpath (directories and jars) as recipe &lt;namespace&gt;:&lt;path&gt; and keeps those that parse.
     */
    public void load() {
        Map<ResourceLocation, JsonObject> files = new TreeMap<>();
        ResourceManager.readData("recipes", files::put);
        List<Recipe<?>> recipes = new ArrayList<>();
        files.forEach((id, json) -> {
            try {
                recipes.add(m_44045_(id, json));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        });
        m_44024_(recipes);
    }

    /** fromJson: a recipe of the crafting types the stand-in knows, shaped and shapeless. */
    public static Recipe<?> m_44045_(ResourceLocation id, JsonObject json) {
        String type = json.get("type").getAsString();
        return switch (type) {
            case "minecraft:crafting_shaped" -> ShapedRecipe.fromJson(id, json);
            case "minecraft:crafting_shapeless" -> ShapelessRecipe.fromJson(id, json);
            default -> throw new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
        };
    }

    private void addRecipe(Recipe<?> recipe) {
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
