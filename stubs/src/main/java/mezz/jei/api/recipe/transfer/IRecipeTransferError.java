// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package mezz.jei.api.recipe.transfer;

import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import net.minecraft.client.gui.GuiGraphics;

public interface IRecipeTransferError {
    enum Type {
        /** The handler does not apply: JEI hides the + button. */
        INTERNAL,
        /** The player can't transfer now: the button is shown but greyed. */
        USER_FACING,
        /** Only marks: the transfer still goes ahead. */
        COSMETIC;

        public boolean allowsTransfer() {
            return this == COSMETIC;
        }
    }

    Type getType();

    default void getTooltip(ITooltipBuilder tooltip) {
    }

    default int getMissingCountHint() {
        return 0;
    }

    default void showError(GuiGraphics guiGraphics, int mouseX, int mouseY, IRecipeSlotsView recipeSlotsView, int recipeX, int recipeY) {
    }
}
