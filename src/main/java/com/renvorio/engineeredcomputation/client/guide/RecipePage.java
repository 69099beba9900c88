/*
 * Draws one crafting recipe as a guide page. It looks the stored recipe id up in the client
 * level's recipe manager, then draws the result's bold name as a centred heading of up to two
 * lines, a 3×3 ingredient grid, an arrow and a larger result slot. Slots with several accepted
 * items rotate through them once per second. The rotation uses one wall-clock counter shared by
 * all slots, so they change together. When no level is loaded or the id is unknown, only a
 * missing-recipe message is drawn.
 */
package com.renvorio.engineeredcomputation.client.guide;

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
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A shaped or shapeless recipe, drawn from the client level's recipe manager.
 */
final class RecipePage implements GuidePage {

    private static final int GRID_Y = 24;
    private static final int ARROW_X = 60;
    private static final int RESULT_X = 84;
    private static final int RESULT_SIZE = 26;
    /** Milliseconds each rotation of the ingredient cycle shows. */
    private static final int CYCLE_MILLIS = 1000;

    private final ResourceLocation recipe;

    RecipePage(ResourceLocation recipe) {
        this.recipe = recipe;
    }

    /**
     * Returns null both when no client level exists and when the id has no recipe, so callers
     * handle the two cases the same way.
     */
    @Nullable
    static Recipe<?> lookUp(ResourceLocation id) {
        Level level = Minecraft.m_91087_().f_91073_;
        return level == null ? null
                : level.m_7465_().m_44043_(id).orElse(null);
    }

    /**
     * Gives the empty stack instead of null in those same cases, so callers can use the result
     * directly.
     */
    static ItemStack result(ResourceLocation id) {
        Recipe<?> recipe = lookUp(id);
        Level level = Minecraft.m_91087_().f_91073_;
        return recipe == null || level == null
                ? ItemStack.f_41583_
                : recipe.m_8043_(level.m_9598_());
    }

    @Override
    public void render(GuideScreen screen, GuiGraphics graphics,
            int left, int top, int mouseX, int mouseY, float partialTick) {
        // The recipe is resolved again on every frame rather than held, so the page reflects
        // whatever the recipe manager holds at draw time.
        Recipe<?> recipe = lookUp(this.recipe);
        Level level = Minecraft.m_91087_().f_91073_;
        if (recipe == null || level == null) {
            graphics.m_280614_(screen.font(),
                    Component.m_237115_("guide.engineered_computation"
                            + ".recipe_missing"),
                    left, top, screen.textColour(), false);
            return;
        }
        ItemStack result = recipe.m_8043_(level.m_9598_());
        // The name is wrapped to the page width, and only the first two wrapped lines are drawn.
        List<FormattedCharSequence> heading = screen.font().m_92923_(
                result.m_41786_().m_6881_().m_130940_(ChatFormatting.BOLD),
                GuidePage.WIDTH);
        for (int line = 0; line < Math.min(2, heading.size()); line++) {
            // Each line is centred on its own: x = left + (WIDTH - lineWidth) / 2.
            graphics.m_280649_(screen.font(), heading.get(line),
                    left + (GuidePage.WIDTH
                            - screen.font().m_92724_(heading.get(line))) / 2,
                    top + line * TextPage.LINE_HEIGHT, screen.textColour(),
                    false);
        }

        NonNullList<Ingredient> ingredients = recipe.m_7527_();
        // Shapeless recipes are laid out three per row, while shaped ones use their own width.
        int width = recipe instanceof ShapedRecipe shaped
                ? shaped.m_44220_() : 3;
        int gridTop = top + GRID_Y;
        long cycle = Util.m_137550_() / CYCLE_MILLIS;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int x = left + col * 18;
                int y = gridTop + row * 18;
                screen.drawSlot(graphics, x, y, 18);
                // With width 2, row 1 col 1 maps to index 3. Col 2 fails col < width and stays an
                // empty slot. Indices past the list end also leave trailing slots empty.
                int index = row * width + col;
                if (col < width && index < ingredients.size()) {
                    screen.renderStack(graphics,
                            pick(ingredients.get(index), cycle),
                            x + 1,
                            y + 1, mouseX, mouseY);
                }
            }
        }

        screen.drawArrow(graphics, left + ARROW_X, gridTop + 27);
        // The grid is 3 × 18 = 54 pixels high, so 27 is its middle. Subtracting half of 26 gives
        // gridTop + 14, which centres the result slot on the arrow row.
        int resultY = gridTop + 27 - RESULT_SIZE / 2;
        screen.drawSlot(graphics, left + RESULT_X, resultY, RESULT_SIZE);
        // (26 - 16) / 2 = 5 centres the 16-pixel item inside the 26-pixel slot.
        screen.renderStack(graphics, result,
                left + RESULT_X + (RESULT_SIZE - 16) / 2,
                resultY + (RESULT_SIZE - 16) / 2, mouseX, mouseY);

        // Only recipes that are not ShapedRecipe get the shapeless label, placed 6 pixels below
        // the grid.
        if (!(recipe instanceof ShapedRecipe)) {
            screen.drawFitted(graphics,
                    Component.m_237115_("guide.engineered_computation"
                            + ".recipe.shapeless"),
                    left, gridTop + 3 * 18 + 6,
                    GuidePage.WIDTH, screen.textColour());
        }
    }

    /**
     * Rotates through a slot's options so tag ingredients show every
     * accepted item instead of only the first.
     */
    private static ItemStack pick(Ingredient ingredient, long cycle) {
        // An ingredient with no items yields the empty stack, which also avoids a modulo by zero.
        // With three options and cycle 7, 7 % 3 = 1 picks the second item.
        ItemStack[] options = ingredient.m_43908_();
        return options.length == 0 ? ItemStack.f_41583_
                : options[Mth.m_14143_(cycle % options.length)];
    }
}
