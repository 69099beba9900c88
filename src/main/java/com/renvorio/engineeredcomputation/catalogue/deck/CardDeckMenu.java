package com.renvorio.engineeredcomputation.catalogue.deck;

import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The menu of a deck held in a hand: one slot per card it can hold, above the player's
 * inventory. On the server every change to the card slots is written back into the deck.
 */
public class CardDeckMenu extends AbstractContainerMenu {
    /**
     * Card slots per row.
     */
    public static final int COLUMNS = 8;

    /**
     * Top-left of the card grid; each slot sits one pixel in from its 18-pixel cell.
     */
    public static final int CARDS_X = 17;
    public static final int CARDS_Y = 18;

    private final Player player;
    private final InteractionHand hand;
    private final int capacity;
    /**
     * The deck item held when the menu opened; null if the hand held none.
     */
    @Nullable
    private final DeckItem deckItem;
    private final SimpleContainer cards;

    /**
     * The menu slot of the held deck in the hotbar, locked while the menu is open; -1 if none.
     */
    private final int deckSlot;

    public CardDeckMenu(int id, Inventory inventory, RegistryFriendlyByteBuf extra) {
        // The client starts with no cards and gets them from the server's slot sync. The reads
        // must match the order open writes them: hand, then capacity.
        this(id, inventory, extra.readEnum(InteractionHand.class), extra.readVarInt(), List.of());
    }

    private CardDeckMenu(int id, Inventory inventory, InteractionHand hand, int capacity, List<ItemStack> cards) {
        super(ECMenuTypes.CARD_DECK.get(), id);
        this.player = inventory.player;
        this.hand = hand;
        this.capacity = capacity;
        // Read once at opening; isCard uses it for every slot check after.
        deckItem = player.getItemInHand(hand).getItem() instanceof DeckItem item ? item : null;

        this.cards = new SimpleContainer(capacity);
        // Cards past the capacity get no slot.
        for (int card = 0; card < cards.size() && card < capacity; card++) {
            this.cards.setItem(card, cards.get(card));
        }
        // The server writes every change back into the deck in hand.
        if (!player.level().isClientSide) {
            // Added after the slots are filled, so filling them writes nothing back; the client
            // never writes back.
            this.cards.addListener(container -> writeBack());
        }

        for (int card = 0; card < capacity; card++) {
            // Card slots are added first, so menu slots 0 to capacity - 1 are the cards, which
            // quickMoveStack relies on. Card 9 with 8 columns sits at row 1, column 1: x 36, y 37.
            addSlot(new Slot(this.cards, card,
                    CARDS_X + 1 + card % COLUMNS * 18, CARDS_Y + 1 + card / COLUMNS * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return isCard(stack);
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            });
        }

        int inventoryY = inventoryY(capacity);
        // Only a deck in the main hand sits in the hotbar; that slot gets locked.
        int held = hand == InteractionHand.MAIN_HAND ? inventory.selected : -1;
        int deck = -1;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the three main rows; the hotbar, indices 0 to 8,
                // follows 58 pixels below their top.
                addSlot(new Slot(inventory, column + row * 9 + 9,
                        8 + column * 18, inventoryY + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            if (column == held) {
                // The slot count before addSlot is the index this slot receives.
                deck = slots.size();
                addSlot(new Slot(inventory, column, 8 + column * 18, inventoryY + 58) {
                    @Override
                    public boolean mayPickup(Player player) {
                        return false;
                    }

                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }
                });
            } else {
                addSlot(new Slot(inventory, column, 8 + column * 18, inventoryY + 58));
            }
        }
        deckSlot = deck;
    }

    /**
     * Open the menu over the deck in the given hand.
     */
    public static void open(ServerPlayer player, InteractionHand hand) {
        ItemStack deck = player.getItemInHand(hand);
        if (!(deck.getItem() instanceof DeckItem item)) {
            return;
        }

        // The server builds the menu with the deck's real cards; the buffer carries hand and
        // capacity to the client constructor.
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> new CardDeckMenu(id, inventory, hand, item.getCapacity(),
                        item.cards(deck)),
                deck.getHoverName()),
                buffer -> {
                    buffer.writeEnum(hand);
                    buffer.writeVarInt(item.getCapacity());
                });
    }

    /**
     * Where the player's inventory starts, for a deck of the given size.
     *
     * @param capacity how many cards the deck files
     * @return the inventory's top edge
     */
    public static int inventoryY(int capacity) {
        // A 14-pixel gap follows the cards; 8 cards make 1 row, so 18 + 18 + 14 = 50.
        return CARDS_Y + rows(capacity) * 18 + 14;
    }

    /**
     * How many rows of card slots a deck of the given size fills.
     *
     * @param capacity how many cards the deck files
     * @return the row count, rounded up
     */
    public static int rows(int capacity) {
        // Rounds up: 9 cards take 2 rows, 0 take none.
        return (capacity + COLUMNS - 1) / COLUMNS;
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Write the cards in the menu back into the deck in hand, if the hand still holds one.
     */
    private void writeBack() {
        ItemStack deck = player.getItemInHand(hand);
        if (!(deck.getItem() instanceof DeckItem item)) {
            return;
        }

        // Only slots holding a card are filed, so gaps close up: cards in slots 0 and 2 become the
        // first and second.
        List<ItemStack> filed = new ArrayList<>();
        for (int card = 0; card < cards.getContainerSize(); card++) {
            if (item.isCard(cards.getItem(card))) {
                filed.add(cards.getItem(card));
            }
        }
        item.setCards(deck, filed);
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Swapping keys must not move the held deck out of its hand.
        if (clickType == ClickType.SWAP
                && (button == player.getInventory().selected && hand == InteractionHand.MAIN_HAND
                || button == 40 && hand == InteractionHand.OFF_HAND)) {
            return;
        }

        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = slots.get(slotIndex);
        // The held deck never moves.
        if (!slot.hasItem() || slotIndex == deckSlot) {
            return ItemStack.EMPTY;
        }

        ItemStack item = slot.getItem();
        ItemStack before = item.copy();
        boolean moved;
        if (slotIndex < capacity) {
            // Card slots move into the inventory, filling from its end.
            moved = moveItemStackTo(item, capacity, slots.size(), true);
        } else {
            // Only cards go into the card slots.
            moved = isCard(item) && moveItemStackTo(item, 0, capacity, false);
        }
        if (!moved) {
            return ItemStack.EMPTY;
        }

        if (item.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, item);
        // Returning the copy from before the move reports that something moved; EMPTY reports that
        // nothing did.
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes once the hand holds no deck item, though any deck item keeps it open.
        return player.getItemInHand(hand).getItem() instanceof DeckItem;
    }

    private boolean isCard(ItemStack stack) {
        return deckItem != null && deckItem.isCard(stack);
    }
}
