/*
 * Turns a JEI drag onto the open pattern floppy into drop targets, one per pattern slot the screen
 * reports as settable. Each target keeps its slot index and the dragged stack. On drop it rebuilds
 * the menu's current pattern with a single item in that slot and sends the whole pattern to the
 * server, keyed by the menu's container id.
 */
package com.renvorio.engineeredcomputation.compat.jei;

import com.renvorio.engineeredcomputation.crafting.Pattern;
import com.renvorio.engineeredcomputation.crafting.PatternFillPayload;
import com.renvorio.engineeredcomputation.crafting.PatternFloppyScreen;
import com.renvorio.engineeredcomputation.network.ECPayloads;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

/**
 * Dragging an item from JEI onto the pattern offers every settable slot as a target; dropping puts a
 * single item into that slot and sends the updated pattern to the server.
 */
final class PatternGhostHandler implements IGhostIngredientHandler<PatternFloppyScreen> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(PatternFloppyScreen screen, ITypedIngredient<I> ingredient,
                                               boolean doStart) {
        // Ingredients that are not item stacks fall back to the empty stack, so fluids and the
        // like produce no targets at all.
        ItemStack stack = ingredient.getIngredient(VanillaTypes.ITEM_STACK).orElse(ItemStack.f_41583_);
        List<Target<I>> targets = new ArrayList<>();
        if (stack.m_41619_()) {
            return targets;
        }
        // Indices 0-11 cover the nine inputs and three outputs; a slot for which the screen
        // returns no area is simply not offered.
        for (int index = 0; index < 12; index++) {
            // A per-iteration copy the anonymous target can capture, since the loop variable
            // changes.
            int slot = index;
            screen.settableSlotArea(index).ifPresent(area -> targets.add(new Target<>() {
                @Override
                public Rect2i getArea() {
                    return area;
                }

                @Override
                public void accept(I dropped) {
                    // The pattern is read when the item is dropped rather than when the drag
                    // starts, so edits made in between are kept.
                    Pattern pattern = screen.m_6262_().pattern();
                    // Only one item goes in, whatever count the dragged stack had.
                    ItemStack one = stack.m_255036_(1);
                    // 0-8 are the inputs, 9-11 the outputs
                    pattern = slot < 9 ? pattern.withInput(slot, one) : pattern.withOutput(slot - 9, one);
                    // For example slot 10 becomes output 1 via slot - 9, and the resulting full
                    // pattern is what the server receives.
                    ECPayloads.sendToServer(new PatternFillPayload(screen.m_6262_().f_38840_,
                            pattern));
                }
            }));
        }
        return targets;
    }

    /**
     * Targets hold no state that needs clearing after a drag.
     */
    @Override
    public void onComplete() {
    }
}
