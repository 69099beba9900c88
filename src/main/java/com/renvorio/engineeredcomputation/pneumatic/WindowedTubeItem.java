package com.renvorio.engineeredcomputation.pneumatic;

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
 * The item of the windowed tube: places the tube windowed, tinted with the
 * dye held in the other hand, if any.
 */
public class WindowedTubeItem extends BlockItem {

    public WindowedTubeItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    @Nullable
    protected BlockState m_5965_(BlockPlaceContext context) {
        BlockState state = super.m_5965_(context);
        // A null state means no placement; a state without WINDOWED is returned unchanged.
        if (state == null || !state.m_61138_(PneumaticTubeBlock.WINDOWED)) {
            return state;
        }
        // Always windowed, whatever the block's default.
        state = state.m_61124_(PneumaticTubeBlock.WINDOWED, true);

        Player player = context.m_43723_();
        if (player != null) {
            // The hand not doing the placing.
            InteractionHand other = context.m_43724_() == InteractionHand.MAIN_HAND
                    ? InteractionHand.OFF_HAND
                    : InteractionHand.MAIN_HAND;
            // Without a dye in that hand the tint stays as the block state has it.
            if (player.m_21120_(other).m_41720_() instanceof DyeItem dye) {
                state = state.m_61124_(PneumaticTubeBlock.TINT, PneumaticTubeBlock.tintOf(dye.m_41089_()));
            }
        }
        return state;
    }

    // Uses the item's own translation key rather than the block's.
    @Override
    public String m_5524_() {
        return m_41467_();
    }

    @Override
    public void m_6192_(Map<Block, Item> blockToItemMap, Item item) {
        // Not registered as the block's item.
    }
}
