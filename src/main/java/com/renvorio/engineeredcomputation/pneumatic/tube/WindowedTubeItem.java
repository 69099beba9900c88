/*
 * Places a pneumatic tube block with its WINDOWED property forced to true. If the placing player
 * holds a dye in the other hand, it also sets TINT from that dye's colour through
 * PneumaticTubeBlock.tintOf. The base BlockItem computes the placement state first, and this class
 * only adjusts the result.
 */
package com.renvorio.engineeredcomputation.pneumatic.tube;

import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Item for the windowed tube. Holding a dye while placing tints the new tube.
 */
public class WindowedTubeItem extends BlockItem {

    public WindowedTubeItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    protected @Nullable BlockState getPlacementState(BlockPlaceContext context) {
        BlockState state = super.getPlacementState(context);
        // A null state means placement was refused, so it is passed through. A block without
        // WINDOWED is returned unchanged, so setValue is never called on a missing property.
        if (state == null || !state.hasProperty(PneumaticTubeBlock.WINDOWED)) return state;
        state = state.setValue(PneumaticTubeBlock.WINDOWED, true);
        Player player = context.getPlayer();
        if (player != null) {
            // The dye is looked up in the opposite hand: placing from the main hand checks the off
            // hand, and placing from the off hand checks the main hand.
            InteractionHand other = context.getHand() == InteractionHand.MAIN_HAND
                    ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            if (player.getItemInHand(other).getItem() instanceof DyeItem dye) {
                state = state.setValue(PneumaticTubeBlock.TINT, PneumaticTubeBlock.tintOf(dye.getDyeColor()));
            }
        }
        return state;
    }

    @Override
    public String getDescriptionId() {
        // Returns the item's own translation key instead of the block's key that BlockItem would
        // give.
        return getOrCreateDescriptionId();
    }

    /**
     * Left empty so this item is not added to the block-to-item map.
     */
    @Override
    public void registerBlocks(Map<Block, Item> blockToItemMap, Item item) {
    }
}
