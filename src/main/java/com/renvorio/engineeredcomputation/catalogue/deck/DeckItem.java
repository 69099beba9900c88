package com.renvorio.engineeredcomputation.catalogue.deck;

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

/**
 * An item holding a list of cards up to a fixed capacity. Right-clicking in inventories
 * files cards into it or takes the last one out, using it opens its menu, and the item
 * bar shows how full it is.
 */
public abstract class DeckItem extends Item {
    private final int capacity;

    protected DeckItem(Properties properties, int capacity) {
        super(properties);
        this.capacity = capacity;
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Whether a stack is a card this deck files.
     *
     * @param stack the stack to test
     * @return whether the stack belongs in a deck
     */
    public abstract boolean isCard(ItemStack stack);

    /**
     * The cards the deck files, in order.
     *
     * @param deck the deck to read
     * @return the cards
     */
    public abstract List<ItemStack> cards(ItemStack deck);

    /**
     * Write the deck's cards back.
     *
     * @param deck  the deck to write
     * @param cards what the deck now files
     */
    public abstract void setCards(ItemStack deck, List<ItemStack> cards);

    /**
     * The colour of the item bar.
     *
     * @return a packed RGB colour
     */
    protected abstract int barColour();

    /**
     * File one of a stack's cards at the end of the deck, if it is a card and the deck
     * has room.
     *
     * @param deck the deck to file into
     * @param card the stack to file from
     * @return whether it went in
     */
    private boolean file(ItemStack deck, ItemStack card) {
        List<ItemStack> cards = cards(deck);
        // A non-card or a full deck leaves both stacks untouched.
        if (!isCard(card) || cards.size() >= capacity) {
            return false;
        }

        List<ItemStack> next = new ArrayList<>(cards);
        // The deck gets its own single card before the source shrinks, even down to empty.
        next.add(card.copyWithCount(1));
        setCards(deck, next);
        card.shrink(1);
        return true;
    }

    /**
     * Take the last card off the deck.
     *
     * @param deck the deck to draw from
     * @return it; empty when there is none
     */
    private ItemStack takeLast(ItemStack deck) {
        List<ItemStack> cards = cards(deck);
        if (cards.isEmpty()) {
            return ItemStack.EMPTY;
        }

        setCards(deck, cards.subList(0, cards.size() - 1));
        // Read from the list cards returned, which still holds the last card.
        return cards.get(cards.size() - 1);
    }

    /**
     * The carried deck right-clicked on a slot: an empty slot gets the last card, a card
     * in the slot is filed.
     */
    @Override
    public boolean overrideStackedOnOther(ItemStack deck, Slot slot, ClickAction action, Player player) {
        // Only right-clicks are handled; other clicks go on as usual.
        if (action != ClickAction.SECONDARY) {
            return false;
        }

        ItemStack slotted = slot.getItem();
        if (slotted.isEmpty()) {
            ItemStack card = takeLast(deck);
            if (!card.isEmpty()) {
                ItemStack left = slot.safeInsert(card);
                if (left.isEmpty()) {
                    player.playSound(SoundEvents.BOOK_PAGE_TURN, 0.8F, 1.1F);
                } else {
                    // What did not fit into the slot goes back on the deck, which had room for it
                    // a moment ago.
                    file(deck, left);
                }
            }

            // Consumes the click even for an empty deck, so the carried deck is not dropped into
            // the slot.
            return true;
        }

        // A full deck or a slot that refuses changes leaves the slotted card alone, yet the click
        // is still consumed.
        if (slot.allowModification(player) && isCard(slotted) && file(deck, slotted)) {
            slot.setChanged();
            player.playSound(SoundEvents.BOOK_PAGE_TURN, 0.8F, 0.9F);
        }

        return true;
    }

    /**
     * A stack right-clicked on the deck in a slot: an empty cursor takes the last card,
     * a carried card is filed.
     */
    @Override
    public boolean overrideOtherStackedOnMe(ItemStack deck, ItemStack other, Slot slot, ClickAction action,
                                            Player player, SlotAccess carried) {
        // A locked slot leaves the click to normal handling.
        if (action != ClickAction.SECONDARY || !slot.allowModification(player)) {
            return false;
        }

        if (other.isEmpty()) {
            ItemStack card = takeLast(deck);
            if (card.isEmpty()) {
                // An empty deck lets the click go on, so the deck itself can be picked up.
                return false;
            }

            carried.set(card);
            player.playSound(SoundEvents.BOOK_PAGE_TURN, 0.8F, 1.1F);
            return true;
        }

        if (!isCard(other)) {
            // A non-card lets normal swapping or stacking go on.
            return false;
        }

        if (file(deck, other)) {
            player.playSound(SoundEvents.BOOK_PAGE_TURN, 0.8F, 0.9F);
        }
        // A carried card is consumed as a click even when the deck is full.
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the server opens the menu; sidedSuccess reports success on the client and consume
        // on the server.
        if (player instanceof ServerPlayer serverPlayer) {
            CardDeckMenu.open(serverPlayer, hand);
        }

        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return !cards(stack).isEmpty();
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Eight slots with 3 cards give ceil(39 / 8) = 5 of 13 pixels; min keeps an overfull deck
        // at 13.
        return Math.min(13, Mth.ceil(13f * cards(stack).size() / capacity));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return barColour();
    }
}
