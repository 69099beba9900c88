/*
 * Lets JEI's lookup keys (recipes, uses) work on the terminal's grid, which has no vanilla slots.
 * It asks the screen for the cell under the mouse and wraps that cell's stack and area as a
 * clickable ingredient.
 */
package com.renvorio.engineeredcomputation.compat.jei;

import com.renvorio.engineeredcomputation.terminal.TerminalScreen;

import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IIngredientManager;

/**
 * Points JEI at the grid cell the mouse is over, so its item can be looked up like any slot's.
 */
final class TerminalGridHandler implements IGuiContainerHandler<TerminalScreen> {

    private final IIngredientManager ingredients;

    TerminalGridHandler(IIngredientManager ingredients) {
        this.ingredients = ingredients;
    }

    @Override
    public Optional<IClickableIngredient<?>> getClickableIngredientUnderMouse(TerminalScreen screen,
                                                                              double mouseX, double mouseY) {
        // Empty when the pointer is over no cell, and also when the ingredient manager declines to
        // build one.
        return screen.gridIngredientAt(mouseX, mouseY)
                .flatMap(cell -> ingredients.createClickableIngredient(
                        VanillaTypes.ITEM_STACK, cell.stack(), cell.area(), false));
    }
}
