/*
 * Carries the recipe input slots that the terminal could not cover, plus whether it was linked
 * when they were counted. JEI draws the error by tinting each listed slot, builds a two-line
 * tooltip whose second line depends on the linked flag, and takes the size of the list as its
 * missing-count hint.
 */
package com.renvorio.engineeredcomputation.compat.jei;

import java.util.List;

import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Highlights the recipe slots that could not be covered, and tells whether the terminal was linked
 * when the shortfall was counted.
 */
record MissingItemsError(List<IRecipeSlotView> missing, boolean linked) implements IRecipeTransferError {

    // Translucent red.
    private static final int HIGHLIGHT = 0x66FF0000;

    @Override
    public Type getType() {
        // A cosmetic error only marks the recipe, so the + button can still send the transfer when
        // some inputs are short.
        return Type.COSMETIC;
    }

    @Override
    public void showError(GuiGraphics graphics, int mouseX, int mouseY, IRecipeSlotsView recipeSlots,
                          int recipeX, int recipeY) {
        graphics.m_280168_().m_85836_();
        // The slot views are positioned relative to the recipe, so drawing is shifted to the
        // recipe's origin first.
        graphics.m_280168_().m_252880_(recipeX, recipeY, 0);
        for (IRecipeSlotView slot : missing) {
            slot.drawHighlight(graphics, HIGHLIGHT);
        }
        // Restores the transform pushed above so later drawing is not offset by the recipe
        // position.
        graphics.m_280168_().m_85849_();
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip) {
        tooltip.add(Component.m_237115_("jei.engineered_computation.missing").m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237115_(linked
                        ? "jei.engineered_computation.missing.linked"
                        : "jei.engineered_computation.missing.unlinked")
                .m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public int getMissingCountHint() {
        // Counts one per uncovered input slot, not items: two missing planks in separate slots
        // give 2.
        return missing.size();
    }
}
