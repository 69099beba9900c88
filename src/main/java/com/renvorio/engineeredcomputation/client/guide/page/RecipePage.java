/*
 * Draws a crafting recipe by id, resolving it from the current client level on every render, so
 * nothing is cached and a missing level or unknown id falls back to a single "recipe missing"
 * line. The page stacks the result's bold name, a three-by-three slot grid fed from the recipe's
 * ingredient list, an arrow, a larger result slot and, for recipes that are not shaped, a
 * shapeless note. All ingredient slots share one clock-derived cycle index, so tag-backed slots
 * advance together once per second. The static result helper reuses the same lookup to give the
 * output stack without drawing anything.
 */
package com.renvorio.engineeredcomputation.client.guide.page;

import com.renvorio.engineeredcomputation.client.guide.GuideScreen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Draws one crafting recipe, looked up by id in the client level's {@code RecipeManager}.
 */
public final class RecipePage implements GuidePage {

    /** Top of the crafting grid. */
    private static final int GRID_Y = 24;

    /** Where the arrow between the grid and the result sits. */
    private static final int ARROW_X = 60;

    /** Where the result slot sits. */
    private static final int RESULT_X = 84;

    /** Size of the result slot. */
    private static final int RESULT_SIZE = 26;

    /** How long each ingredient stays in its slot, in milliseconds. */
    private static final int CYCLE_MILLIS = 1000;

    private final ResourceLocation recipe;

    public RecipePage(ResourceLocation recipe) {
        this.recipe = recipe;
    }

    @Nullable
    static RecipeHolder<?> lookUp(ResourceLocation id) {
        Level level = Minecraft.getInstance().level;
        // Returns null both when no level is loaded and when the recipe manager has nothing under
        // the id.
        return level == null ? null : level.getRecipeManager().byKey(id).orElse(null);
    }

    /**
     * What a recipe produces, or an empty stack if it can't be found.
     */
    public static ItemStack result(ResourceLocation id) {
        RecipeHolder<?> holder = lookUp(id);
        Level level = Minecraft.getInstance().level;
        // Needs the level as well as the holder because getResultItem takes the level's registry
        // access.
        return holder != null && level != null ? holder.value().getResultItem(level.registryAccess()) : ItemStack.EMPTY;
    }

    @Override
    public void render(GuideScreen screen, GuiGraphics graphics, int x, int y, int mouseX, int mouseY, float partialTick) {
        RecipeHolder<?> holder = lookUp(recipe);
        Level level = Minecraft.getInstance().level;
        if (holder == null || level == null) {
            graphics.drawString(screen.font(), Component.translatable("guide.engineered_computation.recipe_missing"),
                    x, y, screen.textColour(), false);
            return;
        }

        Recipe<?> crafting = holder.value();
        ItemStack output = crafting.getResultItem(level.registryAccess());

        List<FormattedCharSequence> name = screen.font().split(output.getHoverName().copy().withStyle(ChatFormatting.BOLD), GuidePage.WIDTH);
        // Only the first two wrapped lines of the name are drawn, each centred in the card width;
        // for example, a 60-pixel line starts at x + 27.
        for (int i = 0; i < Math.min(2, name.size()); i++) {
            FormattedCharSequence line = name.get(i);
            graphics.drawString(screen.font(), line, x + (GuidePage.WIDTH - screen.font().width(line)) / 2,
                    y + i * TextPage.LINE_HEIGHT, screen.textColour(), false);
        }

        NonNullList<Ingredient> ingredients = crafting.getIngredients();
        int pitch = 18;
        // Shaped recipes store ingredients row by row at their own width, so in a 2-wide recipe
        // row 1, column 0 is index 2; every other recipe is laid out three per row.
        int width = crafting instanceof ShapedRecipe shaped ? shaped.getWidth() : 3;
        int gridY = y + GRID_Y;
        // Advances by one every CYCLE_MILLIS of wall-clock time, so every slot changes at the same
        // moment.
        long cycle = Util.getMillis() / CYCLE_MILLIS;

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                int cellX = x + column * pitch;
                int cellY = gridY + row * pitch;
                screen.drawSlot(graphics, cellX, cellY, pitch);
                int index = row * width + column;
                // Cells at or past the recipe width, and indices beyond the ingredient list, get
                // only the empty slot background.
                if (column < width && index < ingredients.size()) {
                    screen.renderStack(graphics, pick(ingredients.get(index), cycle), cellX + 1, cellY + 1, mouseX, mouseY);
                }
            }
        }

        screen.drawArrow(graphics, x + ARROW_X, gridY + pitch + pitch / 2);

        // Centres the 26-pixel result slot on the middle grid row: gridY + 27 - 13 = gridY + 14,
        // with the stack drawn 5 pixels in.
        int resultY = gridY + pitch + pitch / 2 - RESULT_SIZE / 2;
        screen.drawSlot(graphics, x + RESULT_X, resultY, RESULT_SIZE);
        screen.renderStack(graphics, output, x + RESULT_X + 5, resultY + 5, mouseX, mouseY);

        if (!(crafting instanceof ShapedRecipe)) {
            // Places the note six pixels under the grid's bottom edge, at gridY + 60.
            int cornerY = gridY + pitch * 3 + 6;
            screen.drawFitted(graphics, Component.translatable("guide.engineered_computation.recipe.shapeless"),
                    x, cornerY, GuidePage.WIDTH, screen.textColour());
        }
    }

    /**
     * Cycles through an ingredient's candidate stacks, so tags show as a sequence rather than a
     * single arbitrary choice.
     */
    private static ItemStack pick(Ingredient ingredient, long cycle) {
        ItemStack[] candidates = ingredient.getItems();
        // An ingredient with no candidate stacks yields an empty stack instead of indexing an
        // empty array.
        if (candidates.length == 0) {
            return ItemStack.EMPTY;
        }
        // Cycle modulo the candidate count picks the stack; for example, cycle 7 with 3 candidates
        // shows index 1.
        return candidates[Mth.floor(cycle % candidates.length)];
    }
}
