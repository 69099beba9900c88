/*
 * Handles two right-click uses of the wrench. onItemUseFirst runs first and, on a registered
 * template block, tries each formable multiblock definition in turn. Any other click falls to
 * m_6225_, which strips covered cables and tubes and passes on everything else. Forming and
 * uncovering happen only on the server; the client just reports success so the hand animates.
 * takeCover hands the stripped cover to the player, or drops it at the block when there is no
 * player.
 */
package com.renvorio.engineeredcomputation.item;

import com.renvorio.engineeredcomputation.multiblock.core.MultiblockDefinition;
import com.renvorio.engineeredcomputation.network.CoveredCableBlock;
import com.renvorio.engineeredcomputation.network.CoveredCableBlockEntity;
import com.renvorio.engineeredcomputation.pneumatic.CoveredTubeBlock;
import com.renvorio.engineeredcomputation.registration.ECMultiblocks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/// The assembly wrench.
///
/// Right-clicked on a multiblock's template block it forms the structure. Right-clicked on a
/// covered cable or tube it strips the cover and hands it back. Other blocks pass through to
/// their own right-click behaviour.
public class AssemblyWrenchItem extends Item {

    public AssemblyWrenchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        var level = context.m_43725_();
        // Only the clicked block's type is checked here; template blocks were already handled in
        // onItemUseFirst before this method runs.
        var clicked = level.m_8055_(context.m_8083_());

        if (clicked.m_60734_() instanceof CoveredCableBlock || clicked.m_60734_() instanceof CoveredTubeBlock) {
            if (!level.f_46443_) {
                takeCover(level, context.m_8083_(), context.m_43723_());
            }
            // Returns success on the client and consume on the server, so the swing plays once
            // without the server repeating it.
            return InteractionResult.m_19078_(level.f_46443_);
        }

        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        var level = context.m_43725_();
        var clicked = level.m_8055_(context.m_8083_());

        var formable = ECMultiblocks.formable();
        // A cheap check over all definitions first, so clicks on unrelated blocks pass through
        // without trying to form anything.
        var isTemplateBlock = formable.stream()
                .anyMatch(definition -> clicked.m_60713_(definition.templateBlock()));

        // Forming runs when no player is given, or when the player has this ability flag;
        // otherwise the click passes.
        if (isTemplateBlock && (context.m_43723_() == null || context.m_43723_().m_150110_().f_35938_)) {
            if (level.f_46443_) {
                return InteractionResult.SUCCESS;
            }
            // Definitions are tried in registry order and the first that forms wins; later
            // definitions sharing the template block are not tried.
            for (MultiblockDefinition<?> definition : formable) {
                if (definition.tryForm(level, context.m_8083_(), context.m_43719_())) {
                    level.m_5594_(null, context.m_8083_(),
                            SoundEvents.f_11671_, SoundSource.BLOCKS, 0.5f, 1.4f);
                    return InteractionResult.CONSUME;
                }
            }
            if (context.m_43723_() != null) {
                context.m_43723_().m_5661_(
                        Component.m_237115_("message.engineered_computation.structure_incomplete"), true);
            }
            // Consumes even on failure, so the template block's own right-click does not also
            // fire.
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /// Uncover whichever kind of network block sits at the position.
    private static void takeCover(Level level, BlockPos pos, @Nullable Player player) {
        // The cover is read before uncovering, so the sound still comes from the block that was
        // removed; only a covered cable's block entity yields one, and otherwise no sound plays.
        var cover = level.m_7702_(pos) instanceof CoveredCableBlockEntity covered
                ? covered.getCover() : null;

        var dropped = level.m_8055_(pos).m_60734_() instanceof CoveredTubeBlock
                ? CoveredTubeBlock.uncover(level, pos)
                : CoveredCableBlock.uncover(level, pos);

        if (cover != null && !cover.m_60795_()) {
            var sound = cover.getSoundType(level, pos, player);
            level.m_5594_(null, pos, sound.m_56775_(),
                    SoundSource.BLOCKS, (sound.m_56773_() + 1f) / 2f, sound.m_56774_() * 0.8f);
        }

        // Nothing is handed back when the uncover produced nothing, or when the player has this
        // ability flag set.
        if (dropped.m_41619_() || (player != null && player.m_150110_().f_35937_)) {
            return;
        }
        if (player != null) {
            player.m_150109_().m_150079_(dropped);
        } else {
            Block.m_49840_(level, pos, dropped);
        }
    }

}
