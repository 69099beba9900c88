package com.renvorio.engineeredcomputation.compat.jei;

import com.renvorio.engineeredcomputation.adapter.ProgramFloppyScreen;
import com.renvorio.engineeredcomputation.crafting.PatternFloppyScreen;
import com.renvorio.engineeredcomputation.registration.ECTerminals;
import com.renvorio.engineeredcomputation.terminal.TerminalFeatures;
import com.renvorio.engineeredcomputation.terminal.TerminalScreen;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The JEI integration: transfer handlers for the terminal's crafting grid and pattern floppies,
 * drag-and-drop ghost targets and grid clicks. JEI finds this class through the {@code @JeiPlugin}
 * annotation, so nothing references it directly.
 */
@JeiPlugin
public class ECJeiPlugin implements IModPlugin {

    /**
     * JEI identifies this plugin by this id, so it must stay fixed and must not clash with any
     * other plugin's id.
     */
    private static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("engineered_computation", "jei");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // The terminal grid and pattern floppies both accept recipes through the standard + button.
        registration.addRecipeTransferHandler(new TerminalGridTransfer(registration.getTransferHelper()),
                RecipeTypes.CRAFTING);
        // This handler is universal so the pattern floppy takes recipes of every type, not only
        // crafting. PatternTransfer then picks direct or abstract mode itself.
        registration.addUniversalRecipeTransferHandler(new PatternTransfer(registration.getTransferHelper()));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Terminals of every era whose features include crafting act as crafting catalysts.
        ECTerminals.items().forEach((era, item) -> {
            // Eras without the crafting feature are skipped, so their terminals are not listed as
            // crafting catalysts.
            if (TerminalFeatures.of(era).crafting()) {
                registration.addRecipeCatalyst(new ItemStack(item.get()), RecipeTypes.CRAFTING);
            }
        });
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The hovered grid cell is offered to JEI as an ingredient; the pattern slots and the program's
        // rows are the screen areas ghost items can be dropped onto.
        registration.addGuiContainerHandler(TerminalScreen.class,
                new TerminalGridHandler(registration.getJeiHelpers().getIngredientManager()));
        // Only items can be dropped. Both ghost handlers return no targets when the dragged
        // ingredient is not an item stack.
        registration.addGhostIngredientHandler(PatternFloppyScreen.class, new PatternGhostHandler());
        registration.addGhostIngredientHandler(ProgramFloppyScreen.class, new ProgramGhostHandler());
    }
}
