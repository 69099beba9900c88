/*
 * A card-holding item whose subclasses define what counts as a card and how the card list is read
 * from and written to the stack. Both click hooks go through the same two helpers: file appends a
 * one-count copy of a card and shrinks the source stack, and takeLast removes the most recently
 * filed card. The fill bar and whether it shows are both worked out from that same card list.
 * Using the item opens its menu, on the server side only.
 */
package com.renvorio.engineeredcomputation.catalogue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * An item holding a limited stack of cards. Right-clicking a card onto the deck (or the deck
 * onto a card) files it; right-clicking with an empty hand or onto an empty slot takes the
 * last filed card back out.
 */
public abstract class DeckItem extends Item {

    /**
     * Upper bound that file enforces, and also the divisor when the fill-bar width is worked out.
     */
    private final int capacity;

    protected DeckItem(Properties properties, int capacity) {
        super(properties);
        this.capacity = capacity;
    }

    public int getCapacity() {
        return capacity;
    }

    /** Whether this stack is a card the deck can take. */
    public abstract boolean isCard(ItemStack stack);

    /** The deck's cards, as fresh stacks. */
    public abstract List<ItemStack> cards(ItemStack deck);

    /** Replaces the deck's cards with these. */
    public abstract void setCards(ItemStack deck, List<ItemStack> cards);

    /** The colour of the fill bar. */
    protected abstract int barColour();

    /**
     * The copy is taken before the card stack shrinks, because a one-count stack would already be
     * empty if it shrank first. A non-card or a full deck is refused without writing anything.
     */
    private boolean file(ItemStack deck, ItemStack card) {
        List<ItemStack> cards = cards(deck);

        if (!isCard(card) || cards.size() >= capacity) {
            return false;
        }

        List<ItemStack> deeper = new ArrayList<>(cards);
        deeper.add(ItemHandlerHelper.copyStackWithSize(card, 1));
        setCards(deck, deeper);
        card.m_41774_(1);
        return true;
    }

    /**
     * The deck is rewritten without its last card, and that card is returned. An empty deck
     * returns the empty stack and is left unwritten.
     */
    private ItemStack takeLast(ItemStack deck) {
        List<ItemStack> cards = cards(deck);

        if (cards.isEmpty()) {
            return ItemStack.f_41583_;
        }

        setCards(deck, cards.subList(0, cards.size() - 1));
        return cards.get(cards.size() - 1);
    }

    @Override
    public boolean m_142207_(ItemStack deck, Slot slot, ClickAction action, Player player) {
        if (action != ClickAction.SECONDARY) {
            return false;
        }

        // The deck is the stack on the cursor and the slot is the target. Right-clicking an empty
        // slot pulls the last card out into it.
        ItemStack slotted = slot.m_7993_();

        if (slotted.m_41619_()) {
            ItemStack taken = takeLast(deck);

            if (!taken.m_41619_()) {
                // Whatever the slot will not take goes back onto the end of the deck, so the card
                // is not lost; if the slot refuses it entirely, the whole card is filed again.
                ItemStack rest = slot.m_150659_(taken);

                if (rest.m_41619_()) {
                    player.m_5496_(SoundEvents.f_11713_, 0.8F, 1.1F);
                } else {
                    file(deck, rest);
                }
            }

            return true;
        }

        // Cards are filed from the slot only when the player may change it. Any right-click
        // returns true, even one that files nothing.
        if (slot.m_150651_(player) && isCard(slotted) && file(deck, slotted)) {
            slot.m_6654_();
            player.m_5496_(SoundEvents.f_11713_, 0.8F, 0.9F);
        }

        return true;
    }

    @Override
    public boolean m_142305_(ItemStack deck, ItemStack held, Slot slot, ClickAction action,
            Player player, SlotAccess carried) {
        // Here the deck sits in the slot and the held stack is on the cursor. Returning false
        // leaves the click to the default handling.
        if (action != ClickAction.SECONDARY || !slot.m_150651_(player)) {
            return false;
        }

        if (held.m_41619_()) {
            ItemStack taken = takeLast(deck);

            if (taken.m_41619_()) {
                return false;
            }

            carried.m_142104_(taken);
            player.m_5496_(SoundEvents.f_11713_, 0.8F, 1.1F);
            return true;
        }

        // A non-card on the cursor is left to the default click, but a card that cannot be filed
        // because the deck is full still consumes the click.
        if (!isCard(held)) {
            return false;
        }

        if (file(deck, held)) {
            player.m_5496_(SoundEvents.f_11713_, 0.8F, 0.9F);
        }

        return true;
    }

    /** Right-click opens the deck's menu on the server. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) {
            CardDeckMenu.open(serverPlayer, hand);
        }

        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public boolean m_142522_(ItemStack deck) {
        return !cards(deck).isEmpty();
    }

    @Override
    public int m_142158_(ItemStack deck) {
        // Width runs from 0 to 13. For example, 3 cards in a deck of 8 gives ceil(13 × 3 / 8) =
        // ceil(4.875) = 5.
        return Math.min(13, Mth.m_14167_(13.0F * cards(deck).size() / capacity));
    }

    @Override
    public int m_142159_(ItemStack deck) {
        return barColour();
    }
}
