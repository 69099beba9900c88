package com.renvorio.engineeredcomputation.catalogue;

import com.renvorio.engineeredcomputation.adapter.Program;
import com.renvorio.engineeredcomputation.adapter.ProgramEntry;
import com.renvorio.engineeredcomputation.adapter.ProgramFloppyItem;
import com.renvorio.engineeredcomputation.adapter.ProgrammableItem;
import com.renvorio.engineeredcomputation.registration.ECCatalogue;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A filter card: a one-entry program holding a single item or tag filter.
 *
 * <p>Right-clicking the card onto an item in a slot, or an item onto the card, sets the
 * filter from that item; using the card opens its programming menu.
 */
public class FilterCardItem extends Item implements ProgrammableItem {

    public FilterCardItem(Properties properties) {
        super(properties);
    }

    /** The card's filter, or {@link ProgramEntry#EMPTY} for any other stack. */
    public static ProgramEntry filter(ItemStack card) {
        // Only slot 0 of the one-entry program is read.
        return card.m_41720_() instanceof FilterCardItem
                ? ProgramFloppyItem.program(card).get(0) : ProgramEntry.EMPTY;
    }

    /** Set a card's filter, or clear it ({@link ProgramEntry#EMPTY}). */
    public static void setFilter(ItemStack card, ProgramEntry filter) {
        // Clearing removes the program so a blank card carries no stored program.
        if (filter.isEmpty()) {
            ProgramFloppyItem.clearProgram(card);
        } else {
            ProgramFloppyItem.setProgram(card, Program.EMPTY.with(0, filter));
        }
    }

    /** A fresh card carrying a filter. */
    public static ItemStack of(ProgramEntry filter) {
        ItemStack card = new ItemStack(ECCatalogue.FILTER_CARD.get());
        setFilter(card, filter);
        return card;
    }

    /**
     * Returning false for cards and decks leaves those clicks to other handlers, so dropping a
     * card onto a deck files it instead of overwriting the filter.
     */
    private static boolean filters(ItemStack stack) {
        // Cards and decks are never taken as a filter's template.
        return !stack.m_41619_() && !(stack.m_41720_() instanceof FilterCardItem)
                && !(stack.m_41720_() instanceof DeckItem);
    }

    @Override
    public int programSize() {
        return 1;
    }

    @Override
    public boolean m_142207_(ItemStack card, Slot slot, ClickAction action, Player player) {
        // The card is the carried stack and the slot item is the template. The template is not
        // consumed.
        if (action == ClickAction.SECONDARY && filters(slot.m_7993_())) {
            setFilter(card, ProgramEntry.of(slot.m_7993_()));
            player.m_5496_(SoundEvents.f_11713_, 0.8F, 1.3F);
            return true;
        }

        return false;
    }

    /** Right-clicking an item onto the card sets the filter from that item. */
    @Override
    public boolean m_142305_(ItemStack card, ItemStack carried, Slot slot, ClickAction action,
            Player player, SlotAccess access) {
        // The card sits in the slot. Its slot is marked changed because the card's stored program
        // was rewritten.
        if (action == ClickAction.SECONDARY && filters(carried) && slot.m_150651_(player)) {
            setFilter(card, ProgramEntry.of(carried));
            slot.m_6654_();
            player.m_5496_(SoundEvents.f_11713_, 0.8F, 1.3F);
            return true;
        }

        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) {
            ProgrammableItem.open(serverPlayer, hand);
        }

        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(describe(filter(stack)));

        // With Shift held, the tooltip shows how to set the filter. Otherwise it prompts to hold
        // Shift.
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("tooltip.engineered_computation.filter_card.set")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(Component.m_237110_("tooltip.engineered_computation.hold_shift",
                    Component.m_237115_("tooltip.engineered_computation.shift")
                            .m_130940_(ChatFormatting.GRAY)).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /** What one filter catches, by its item's name or its tag's id. */
    static Component describe(ProgramEntry filter) {
        // An item filter takes precedence over a tag filter. A card with neither shows as blank.
        if (filter.item().isPresent()) {
            return filter.item().get().m_203334_().m_41466_().m_6881_().m_130940_(ChatFormatting.GRAY);
        }

        if (filter.tag().isPresent()) {
            return Component.m_237113_("#" + filter.tag().get().f_203868_())
                    .m_130940_(ChatFormatting.DARK_AQUA);
        }

        return Component.m_237115_("tooltip.engineered_computation.filter_card.blank")
                .m_130940_(ChatFormatting.GRAY);
    }
}
