package com.renvorio.engineeredcomputation.compat.jei;

import com.renvorio.engineeredcomputation.crafting.Pattern;
import com.renvorio.engineeredcomputation.crafting.PatternFillPayload;
import com.renvorio.engineeredcomputation.crafting.PatternFloppyMenu;
import com.renvorio.engineeredcomputation.network.ECPayloads;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;

import org.jetbrains.annotations.Nullable;

/**
 * Fills the open pattern floppy from a JEI recipe. Crafting recipes map their inputs straight across
 * in direct mode; any other recipe becomes an abstract pattern, where slots whose alternatives share
 * an item tag are pinned to that tag.
 */
final class PatternTransfer implements IUniversalRecipeTransferHandler<PatternFloppyMenu> {

    private final IRecipeTransferHandlerHelper helper;

    PatternTransfer(IRecipeTransferHandlerHelper helper) {
        this.helper = helper;
    }

    @Override
    public Class<? extends PatternFloppyMenu> getContainerClass() {
        return PatternFloppyMenu.class;
    }

    @Override
    public Optional<MenuType<PatternFloppyMenu>> getMenuType() {
        return Optional.of(ECMenuTypes.PATTERN_FLOPPY.get());
    }

    @Nullable
    @Override
    public IRecipeTransferError transferRecipe(PatternFloppyMenu menu, Object recipe, IRecipeSlotsView recipeSlots,
                                               Player player, boolean maxTransfer, boolean doTransfer) {
        // The recipe object decides direct mode, not the page JEI shows, so any CraftingRecipe is
        // mapped straight across.
        boolean crafting = recipe instanceof CraftingRecipe;
        Pattern pattern = crafting ? crafting(recipeSlots) : processing(recipeSlots);
        // null means more than nine inputs. The 9 is passed as the message argument.
        if (pattern == null) {
            return helper.createUserErrorWithTooltip(
                    Component.m_237110_("jei.engineered_computation.pattern.too_many", 9));
        }
        // A direct pattern only needs some input. An abstract one must pass Pattern.isValid.
        if (crafting ? pattern.isEmpty() : !pattern.isValid()) {
            return helper.createUserErrorWithTooltip(
                    Component.m_237115_("jei.engineered_computation.pattern.no_items"));
        }
        // JEI also calls this without doTransfer to decide whether the button is usable, so
        // nothing may be sent then.
        if (doTransfer) {
            ECPayloads.sendToServer(new PatternFillPayload(menu.f_38840_, pattern));
        }
        return null;
    }

    @Nullable
    private static Pattern crafting(IRecipeSlotsView recipeSlots) {
        List<IRecipeSlotView> inputs = recipeSlots.getSlotViews(RecipeIngredientRole.INPUT);
        if (inputs.size() > 9) {
            return null;
        }
        // Inputs keep JEI's slot order, and empty slots stay as empty stacks, so positions are
        // kept. Outputs stay empty in direct mode.
        return new Pattern(Pattern.Mode.DIRECT,
                inputs.stream().map(PatternTransfer::shown).toList(),
                List.of());
    }

    @Nullable
    private static Pattern processing(IRecipeSlotsView recipeSlots) {
        Slots inputs = Slots.of(recipeSlots.getSlotViews(RecipeIngredientRole.INPUT));
        Slots outputs = Slots.of(recipeSlots.getSlotViews(RecipeIngredientRole.OUTPUT));
        // Here empty slots are dropped and repeats fold, so the limit of nine applies after
        // folding. Five slots of the same untagged item count as one.
        if (inputs.stacks().size() > 9) {
            return null;
        }
        return new Pattern(Pattern.Mode.ABSTRACT, inputs.stacks(), outputs.stacks(), inputs.tags(), outputs.tags());
    }

    /**
     * A copy of the item a slot shows: the one JEI displays, or else the first of the alternatives.
     */
    static ItemStack shown(IRecipeSlotView slot) {
        // The copy lets Slots.of add to counts without touching JEI's own stack.
        return slot.getDisplayedItemStack()
                .or(() -> slot.getItemStacks().findFirst())
                .orElse(ItemStack.f_41583_)
                .m_41777_();
    }

    /**
     * A tag of the first alternative that has exactly as many members as the slot has distinct items
     * and contains every one of them; empty for slots with fewer than two distinct items.
     */
    private static Optional<TagKey<Item>> tagOf(IRecipeSlotView slot) {
        // Alternatives are reduced to distinct items first, so an item listed twice does not break
        // the size match. For example, oak, birch, oak is two items and needs a tag of exactly two
        // members holding both.
        List<Item> items = slot.getItemStacks().map(ItemStack::m_41720_).distinct().toList();
        if (items.size() < 2) {
            return Optional.empty(); // a single item needs no tag
        }
        // A broader tag that merely contains all the items fails the size check. A tag the
        // registry cannot resolve counts as no match.
        return items.get(0).m_204114_().m_203616_()
                .filter(tag -> BuiltInRegistries.f_257033_.m_203431_(tag)
                        .map(set -> set.m_203632_() == items.size())
                        .orElse(false))
                .filter(tag -> items.stream().allMatch(item -> item.m_204114_().m_203656_(tag)))
                .findFirst();
    }

    /**
     * One side of an abstract recipe as pattern slots. Repeated ingredients with the same item and the
     * same tag fold into one slot by adding their counts.
     */
    private record Slots(List<ItemStack> stacks, Map<Integer, TagKey<Item>> tags) {

        static Slots of(List<IRecipeSlotView> views) {
            List<ItemStack> stacks = new ArrayList<>();
            Map<Integer, TagKey<Item>> tags = new HashMap<>();
            for (IRecipeSlotView view : views) {
                ItemStack stack = shown(view);
                if (stack.m_41619_()) {
                    continue;
                }
                TagKey<Item> tag = tagOf(view).orElse(null);
                // Two views fold only when their stacks match and their tags are equal. Two
                // untagged views count as the same tag.
                int same = -1;
                for (int i = 0; i < stacks.size() && same < 0; i++) {
                    if (ItemStack.m_150942_(stacks.get(i), stack) && Objects.equals(tags.get(i), tag)) {
                        same = i;
                    }
                }
                if (same >= 0) {
                    // For example, views of 1 and 2 of the same untagged item become one slot of
                    // 3.
                    stacks.get(same).m_41769_(stack.m_41613_());
                } else {
                    if (tag != null) {
                        // The tag is keyed by the index the stack is about to take, so tags stay
                        // aligned with stacks. Untagged slots have no entry.
                        tags.put(stacks.size(), tag);
                    }
                    stacks.add(stack);
                }
            }
            return new Slots(stacks, tags);
        }
    }
}
