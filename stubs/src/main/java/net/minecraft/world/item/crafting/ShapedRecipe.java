// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * A crafting recipe with a pattern: width x height ingredients, row by row, that must appear
 * together anywhere in the grid (also mirrored), with every other slot empty.
 */
public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> recipeItems;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, int width, int height, NonNullList<Ingredient> recipeItems, ItemStack result) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.recipeItems = recipeItems;
        this.result = result;
    }

    /**
     * The shaped serializer's fromJson: "pattern" rows (trimmed of blank rows and columns as the game
     * does), "key" from each character to an ingredient (a space is an empty slot), and "result".
     */
    public static ShapedRecipe fromJson(ResourceLocation id, JsonObject json) {
        Map<Character, Ingredient> key = new HashMap<>(Map.of(' ', Ingredient.f_43901_));
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("key").entrySet()) {
            // This stub reads only the first character of each key entry and lets a " " entry
            // replace the empty slot; the game's serializer rejects a key that is not one
            // character or is a space, and also a key the pattern never uses.
            key.put(entry.getKey().charAt(0), Ingredient.m_43917_(entry.getValue()));
        }
        List<String> rows = new ArrayList<>();
        json.getAsJsonArray("pattern").forEach(row -> rows.add(row.getAsString()));
        while (!rows.isEmpty() && rows.get(0).isBlank()) rows.remove(0);
        while (!rows.isEmpty() && rows.get(rows.size() - 1).isBlank()) rows.remove(rows.size() - 1);
        // Rows of unequal length are accepted here, with short rows read as spaces, and no size
        // limit is checked; the game rejects an empty pattern, rows of unequal width and patterns
        // over its maximum size.
        int first = rows.stream().mapToInt(row -> row.length() - row.stripLeading().length()).min().orElse(0);
        int last = rows.stream().mapToInt(row -> row.stripTrailing().length()).max().orElse(0);
        int width = Math.max(0, last - first);
        NonNullList<Ingredient> items = NonNullList.m_122780_(width * rows.size(), Ingredient.f_43901_);
        for (int y = 0; y < rows.size(); y++) {
            for (int x = 0; x < width; x++) {
                char symbol = first + x < rows.get(y).length() ? rows.get(y).charAt(first + x) : ' ';
                Ingredient ingredient = key.get(symbol);
                if (ingredient == null) throw new JsonSyntaxException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                items.set(x + y * width, ingredient);
            }
        }
        return new ShapedRecipe(id, width, rows.size(), items, m_151274_(json.getAsJsonObject("result")));
    }

    /** itemFromJson: the registered item named by "item". */
    public static Item m_151278_(JsonObject json) {
        ResourceLocation name = ResourceLocation.parse(json.get("item").getAsString());
        Item item = BuiltInRegistries.f_257033_.m_6612_(name)
                .orElseThrow(() -> new JsonSyntaxException("Unknown item '" + name + "'"));
        if (item == Items.f_41852_) throw new JsonSyntaxException("Empty ingredient not allowed here");
        return item;
    }

    /** itemStackFromJson: "item" and "count" (1 if left out). */
    public static ItemStack m_151274_(JsonObject json) {
        return new ItemStack(m_151278_(json), json.has("count") ? json.get("count").getAsInt() : 1);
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
        return recipeItems;
    }

    @Override
    public boolean m_8004_(int gridWidth, int gridHeight) {
        return gridWidth >= width && gridHeight >= height;
    }

    @Override
    public boolean m_5818_(CraftingContainer grid, Level level) {
        for (int x = 0; x <= grid.m_39347_() - width; x++) {
            for (int y = 0; y <= grid.m_39346_() - height; y++) {
                if (matches(grid, x, y, true) || matches(grid, x, y, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matches(CraftingContainer grid, int left, int top, boolean mirrored) {
        for (int x = 0; x < grid.m_39347_(); x++) {
            for (int y = 0; y < grid.m_39346_(); y++) {
                int px = x - left;
                int py = y - top;
                Ingredient ingredient = Ingredient.f_43901_;
                if (px >= 0 && py >= 0 && px < width && py < height) {
                    ingredient = recipeItems.get(mirrored ? width - px - 1 + py * width : px + py * width);
                }
                if (!ingredient.test(grid.m_8020_(x + y * grid.m_39347_()))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack m_5874_(CraftingContainer grid, RegistryAccess registries) {
        return result.m_41777_();
    }

    /** getWidth */
    public int m_44220_() {
        return width;
    }

    /** getHeight */
    public int m_44221_() {
        return height;
    }
}
