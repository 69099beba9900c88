/*
 * Offers each row of the open program floppy as a drop target while an item is dragged from JEI.
 * Targets are built once when the drag starts, each capturing its row index, screen area and the
 * dragged stack. A drop does not edit anything locally; it sends a set-item edit for that row to
 * the server under the menu's container id.
 */
package com.renvorio.engineeredcomputation.compat.jei;

import com.renvorio.engineeredcomputation.adapter.ProgramEditPayload;
import com.renvorio.engineeredcomputation.adapter.ProgramFloppyScreen;
import com.renvorio.engineeredcomputation.network.ECPayloads;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

/**
 * Dragging an item from JEI onto a program row sets that row's item. Only the rows are offered as
 * ghost targets.
 */
final class ProgramGhostHandler implements IGhostIngredientHandler<ProgramFloppyScreen> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(ProgramFloppyScreen screen, ITypedIngredient<I> ingredient,
                                               boolean doStart) {
        // Non-item ingredients become the empty stack and yield an empty target list.
        ItemStack stack = ingredient.getIngredient(VanillaTypes.ITEM_STACK).orElse(ItemStack.f_41583_);
        List<Target<I>> targets = new ArrayList<>();
        if (stack.m_41619_()) {
            return targets;
        }
        // One target per row the menu reports, so a program with zero rows accepts no drops.
        for (int entry = 0; entry < screen.m_6262_().size(); entry++) {
            int index = entry;
            // The area is taken at drag start and stays fixed for the whole drag.
            Rect2i area = screen.entryArea(entry);
            targets.add(new Target<>() {
                @Override
                public Rect2i getArea() {
                    return area;
                }

                @Override
                public void accept(I dropped) {
                    // The text argument is left empty for this action and the item is sent as a
                    // single-count copy.
                    ECPayloads.sendToServer(new ProgramEditPayload(screen.m_6262_().f_38840_,
                            index, ProgramEditPayload.Action.SET_ITEM, "", stack.m_255036_(1)));
                }
            });
        }
        return targets;
    }

    /**
     * Nothing to release once the drag ends.
     */
    @Override
    public void onComplete() {
    }
}
