package com.renvorio.engineeredcomputation.catalogue;

import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.multiblock.era.EraDriveState;

import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A deck of Catalogue cards, stored as a {@link CardDeck} in the stack's tag.
 * <p>
 * Sneak-used on a multiblock part, it is inserted into that machine's bay.
 */
public class CardDeckItem extends DeckItem {

	/**
	 * Tag key under which the deck is stored. Renaming it orphans decks already saved.
	 */
	private static final String DECK = "card_deck";

	/** The item bar's colour. */
	private static final int BAR_COLOUR = 0x6A8FCF;

	/** Cards listed in the tooltip before the rest are summed as "more". */
	private static final int LISTED = 6;

	public CardDeckItem(Item.Properties properties, int capacity) {
		super(properties, capacity);
	}

	/**
	 * Returns EMPTY for a stack of another item, a stack with no tag or key, or a tag the codec
	 * can't parse, so callers never see null.
	 */
	public static CardDeck deck(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		if (!(stack.m_41720_() instanceof CardDeckItem) || tag == null || !tag.m_128441_(DECK)) {
			return CardDeck.EMPTY;
		}
		return CardDeck.CODEC.parse(NbtOps.f_128958_, tag.m_128423_(DECK)).result().orElse(CardDeck.EMPTY);
	}

	public static void setDeck(ItemStack stack, CardDeck deck) {
		// An emptied deck drops its key rather than storing an empty list, so deck() reads it back
		// as EMPTY either way.
		if (deck.isEmpty()) {
			stack.m_41749_(DECK);
		} else {
			CardDeck.CODEC.encodeStart(NbtOps.f_128958_, deck).result()
				.ifPresent(e -> stack.m_41784_().m_128365_(DECK, e));
		}
	}

	@Override
	public boolean isCard(ItemStack card) {
		return CatalogueCardItem.card(card) != null;
	}

	@Override
	public List<ItemStack> cards(ItemStack deck) {
		return deck(deck).cards().stream().map(CatalogueCardItem::punched).toList();
	}

	@Override
	public void setCards(ItemStack deck, List<ItemStack> cards) {
		// Stacks that aren't punched cards map to null and are filtered out, so blanks and other
		// items are never filed.
		setDeck(deck, new CardDeck(cards.stream().map(CatalogueCardItem::card).filter(Objects::nonNull).toList()));
	}

	@Override
	protected int barColour() {
		return BAR_COLOUR;
	}

	/** Sneak-using on a multiblock part inserts the deck into its bay. */
	@Override
	public InteractionResult m_6225_(UseOnContext context) {
		Player player = context.m_43723_();
		// Only a sneaking player inserts. Otherwise this passes.
		if (player != null && player.m_36341_()
			&& context.m_43725_().m_7702_(context.m_8083_()) instanceof MultiblockPartBlockEntity part) {
			return EraDriveState.insertIntoBay(part, player, context.m_43724_(), context.m_43720_());
		}
		return InteractionResult.PASS;
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		CardDeck deck = deck(stack);
		tooltip.add(Component.m_237110_("tooltip.engineered_computation.card_deck.cards", deck.size(), getCapacity())
			.m_130940_(ChatFormatting.GRAY));
		// With 10 cards, six are listed and the check below adds "4 more".
		for (int i = 0; i < Math.min(LISTED, deck.size()); i++) {
			tooltip.add(Component.m_237113_(" ").m_7220_(deck.cards().get(i).label()).m_130940_(ChatFormatting.DARK_AQUA));
		}
		if (deck.size() > LISTED) {
			tooltip.add(Component.m_237110_(
				"tooltip.engineered_computation.card_deck.more", deck.size() - LISTED).m_130940_(ChatFormatting.DARK_GRAY));
		}
	}
}
