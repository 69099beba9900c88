/*
 * Handles the + button on JEI crafting pages for the terminal menu. For each recipe input it
 * collects the non-empty alternatives, and then reserves one item from a shared per-item tally
 * seeded from what the client sees in storage, plus carried items when unlinked. The alternative
 * lists always go to the server when the transfer is confirmed; any input left without a
 * reservation is returned in a cosmetic error so JEI marks it.
 */
package com.renvorio.engineeredcomputation.compat.jei;

import com.renvorio.engineeredcomputation.network.ECPayloads;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.terminal.GridFillPayload;
import com.renvorio.engineeredcomputation.terminal.TerminalMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;

import org.jetbrains.annotations.Nullable;

/**
 * The + button on crafting recipe pages fills the terminal's 3x3 grid. Each input reserves one item
 * from the client's view of the stored items (plus the player's inventory when the terminal is not
 * linked); inputs that cannot be covered come back highlighted as missing.
 */
final class TerminalGridTransfer implements IRecipeTransferHandler<TerminalMenu, CraftingRecipe> {

    /**
     * Used only to build the internal errors that reject a transfer.
     */
    private final IRecipeTransferHandlerHelper helper;

    TerminalGridTransfer(IRecipeTransferHandlerHelper helper) {
        this.helper = helper;
    }

    @Override
    public Class<? extends TerminalMenu> getContainerClass() {
        return TerminalMenu.class;
    }

    @Override
    public Optional<MenuType<TerminalMenu>> getMenuType() {
        return Optional.of(ECMenuTypes.TERMINAL.get());
    }

    @Override
    public RecipeType<CraftingRecipe> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }

    @Nullable
    @Override
    public IRecipeTransferError transferRecipe(TerminalMenu menu, CraftingRecipe recipe, IRecipeSlotsView recipeSlots,
                                               Player player, boolean maxTransfer, boolean doTransfer) {
        // The recipe object itself is not needed; only its slot views drive the fill.
        return transfer(menu, recipeSlots, player, maxTransfer, doTransfer);
    }

    @Nullable
    private IRecipeTransferError transfer(TerminalMenu menu, IRecipeSlotsView recipeSlots, Player player,
                                          boolean maxTransfer, boolean doTransfer) {
        // A terminal whose features lack crafting has no grid to fill, so the transfer is rejected
        // as an internal error.
        if (!menu.getFeatures().crafting()) {
            return helper.createInternalError();
        }
        List<IRecipeSlotView> inputs = recipeSlots.getSlotViews(RecipeIngredientRole.INPUT);
        if (inputs.size() > 9) {
            return helper.createInternalError(); // more inputs than the 3x3 grid holds
        }
        boolean linked = menu.isLinked();
        // One tally shared by all inputs, so slots asking for the same item draw down the same
        // count: with 2 planks known, a recipe using 3 plank slots leaves the third missing.
        Map<ItemKey, Long> available = new HashMap<>();
        // One list per input in recipe order, empty for blank slots, so each list's index matches
        // its input's position.
        List<List<ItemStack>> options = new ArrayList<>(9);
        List<IRecipeSlotView> missing = new ArrayList<>();
        for (IRecipeSlotView slot : inputs) {
            // At most 64 alternatives are kept per slot, and these are what the payload carries.
            List<ItemStack> stacks = slot.getItemStacks()
                    .filter(stack -> !stack.m_41619_()).limit(64).toList();
            options.add(stacks);
            // Blank slots are never reported as missing.
            if (!stacks.isEmpty() && !reserve(stacks, available, menu, player, linked)) {
                missing.add(slot);
            }
        }
        if (doTransfer) {
            // Sent even when inputs are missing; maxTransfer is passed through for the server to
            // act on.
            ECPayloads.sendToServer(new GridFillPayload(menu.f_38840_, options, maxTransfer));
        }
        // Null tells JEI the transfer is fully covered.
        return missing.isEmpty() ? null : new MissingItemsError(missing, linked);
    }

    /**
     * Reserves one item of the first alternative that still has any left; false if none has.
     */
    private static boolean reserve(List<ItemStack> stacks, Map<ItemKey, Long> available, TerminalMenu menu,
                                   Player player, boolean linked) {
        // Alternatives are tried in JEI's order, so the first with stock left wins.
        for (ItemStack stack : stacks) {
            ItemKey key = ItemKey.of(stack);
            // An unlinked terminal also counts what the player carries.
            long left = available.computeIfAbsent(key,
                    k -> menu.storedOnClient(stack) + (linked ? 0 : carried(player, stack)));
            if (left > 0) {
                available.put(key, left - 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Sums counts of matching stacks across the inventory's item list, as an int.
     */
    private static int carried(Player player, ItemStack stack) {
        int count = 0;
        for (ItemStack held : player.m_150109_().f_35974_) {
            if (ItemStack.m_150942_(held, stack)) {
                count += held.m_41613_();
            }
        }
        return count;
    }
}
