/*
 * Edits the cards of a deck held in one hand through a grid of single-item slots. On the server,
 * open copies the held deck's cards into a container, and a listener writes the container back to
 * the held stack after every change. The client constructor reads hand and capacity from the
 * buffer and starts with empty card slots. Slots are added in a fixed order: the card grid first,
 * then the 27 main inventory slots, then the 9 hotbar slots, and quick-move relies on that order.
 */
package com.renvorio.engineeredcomputation.catalogue;

import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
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
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Inventory for a {@link DeckItem} in hand.
 * <p>
 * On the server, every edit to the card slots is written straight back to the held deck
 * stack. The deck's own hotbar slot is locked, and swapping the deck out by hotkey is blocked.
 */
public class CardDeckMenu extends AbstractContainerMenu {

	/** Cards laid out per row in the deck's item slots. */
	public static final int COLUMNS = 8;

	/**
	 * Top-left corner of the card grid; each slot sits one pixel inside it, 18 pixels from the
	 * next.
	 */
	public static final int CARDS_X = 17;
	public static final int CARDS_Y = 18;

	private final Player player;
	private final InteractionHand hand;
	private final int capacity;
	@Nullable
	private final DeckItem deckItem;
	private final SimpleContainer cards;
	/**
	 * Index in the menu's slot list of the locked hotbar slot holding the deck, or -1 when the
	 * deck is in the off hand.
	 */
	private final int deckSlot;

	public CardDeckMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
		// Reads the hand and then the capacity, in the order open writes them.
		this(id, inventory, buf.m_130066_(InteractionHand.class), buf.m_130242_(), List.of());
	}

	private CardDeckMenu(int id, Inventory inventory, InteractionHand hand, int capacity, List<ItemStack> filed) {
		super(ECMenuTypes.CARD_DECK.get(), id);
		this.player = inventory.f_35978_;
		this.hand = hand;
		this.capacity = capacity;

		ItemStack held = player.m_21120_(hand);
		this.deckItem = held.m_41720_() instanceof DeckItem d ? d : null;
		this.cards = new SimpleContainer(capacity);
		for (int i = 0; i < filed.size() && i < capacity; i++) {
			cards.m_6836_(i, filed.get(i));
		}
		// Only the server registers the listener, so the client never writes to the stack.
		if (!player.m_9236_().f_46443_) {
			cards.m_19164_(c -> writeBack()); // every edit updates the deck item
		}

		for (int i = 0; i < capacity; i++) {
			// Slot position, e.g. capacity 10 and i = 9: column 1, row 1, so x = 17 + 1 + 18 = 36
			// and y = 18 + 1 + 18 = 37.
			m_38897_(new Slot(cards, i, CARDS_X + 1 + (i % COLUMNS) * 18, CARDS_Y + 1 + (i / COLUMNS) * 18) {
				@Override
				public boolean m_5857_(ItemStack stack) {
					return CardDeckMenu.this.isCard(stack);
				}

				@Override
				public int m_6641_() {
					return 1;
				}
			});
		}

		// Capacity 10 gives 2 rows, so the inventory starts at 18 + 36 + 14 = 68.
		int inventoryY = inventoryY(capacity);
		// With the deck in the off hand, -1 matches no column and the hotbar stays unlocked.
		int heldColumn = hand == InteractionHand.MAIN_HAND ? inventory.f_35977_ : -1;
		int deck = -1;
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, inventoryY + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			if (col == heldColumn) {
				// Records the index this slot is about to take in the slot list.
				deck = f_38839_.size();
				m_38897_(new Slot(inventory, col, 8 + col * 18, inventoryY + 58) {
					@Override
					public boolean m_8010_(Player player) {
						return false;
					}

					@Override
					public boolean m_5857_(ItemStack stack) {
						return false;
					}
				});
			} else {
				m_38897_(new Slot(inventory, col, 8 + col * 18, inventoryY + 58));
			}
		}
		this.deckSlot = deck;
	}

	public static void open(ServerPlayer player, InteractionHand hand) {
		ItemStack held = player.m_21120_(hand);
		if (!(held.m_41720_() instanceof DeckItem deckItem)) {
			return;
		}
		NetworkHooks.openScreen(player,
			new SimpleMenuProvider((id, inventory, p) -> new CardDeckMenu(
				id, inventory, hand, deckItem.getCapacity(), deckItem.cards(held)), held.m_41786_()),
			buf -> {
				buf.m_130068_(hand);
				buf.m_130130_(deckItem.getCapacity());
			});
	}

	public static int inventoryY(int capacity) {
		return CARDS_Y + rows(capacity) * 18 + 14;
	}

	public static int rows(int capacity) {
		return (capacity + COLUMNS - 1) / COLUMNS;
	}

	public int getCapacity() {
		return capacity;
	}

	private void writeBack() {
		ItemStack stack = player.m_21120_(hand);
		// Re-reads the hand on every call, so edits go to whatever deck is held now, or nowhere.
		if (!(stack.m_41720_() instanceof DeckItem deckItem)) {
			return;
		}
		List<ItemStack> filed = new ArrayList<>();
		// Only stacks the deck accepts as cards are kept, so gaps close up: cards in slots 0 and 3
		// are stored as positions 0 and 1.
		for (int i = 0; i < cards.m_6643_(); i++) {
			if (deckItem.isCard(cards.m_8020_(i)))
				filed.add(cards.m_8020_(i));
		}
		deckItem.setCards(stack, filed);
	}

	@Override
	public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
		// A swap's button is the hotbar index, or 40 for the off hand; this stops a hotkey from
		// moving the held deck.
		if (clickType == ClickType.SWAP
			&& ((button == player.m_150109_().f_35977_ && hand == InteractionHand.MAIN_HAND)
			|| (button == 40 && hand == InteractionHand.OFF_HAND))) {
			return;
		}
		super.m_150399_(slotId, button, clickType, player);
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		Slot slot = f_38839_.get(index);
		if (!slot.m_6657_() || index == deckSlot) {
			return ItemStack.f_41583_;
		}
		ItemStack stack = slot.m_7993_();
		ItemStack original = stack.m_41777_();
		// From the grid, cards go to the player slots, filled from the end; from the inventory,
		// only cards go into the grid.
		boolean moved = index < capacity
			? m_38903_(stack, capacity, f_38839_.size(), true)
			: isCard(stack) && m_38903_(stack, 0, capacity, false);
		if (!moved) {
			return ItemStack.f_41583_;
		}
		if (stack.m_41619_()) {
			slot.m_269060_(ItemStack.f_41583_);
		} else {
			slot.m_6654_();
		}
		slot.m_142406_(player, stack);
		return original;
	}

	@Override
	public boolean m_6875_(Player player) {
		// The menu stays valid only while that hand still holds a deck item.
		return player.m_21120_(hand).m_41720_() instanceof DeckItem;
	}

	private boolean isCard(ItemStack stack) {
		// On the client, deckItem is null if the hand held no deck when the menu was built; then
		// nothing is accepted.
		return deckItem != null && deckItem.isCard(stack);
	}
}
