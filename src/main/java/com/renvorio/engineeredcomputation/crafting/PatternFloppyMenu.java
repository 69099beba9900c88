package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The Pattern Floppy menu: edits the pattern on the floppy held in
 * the opening hand, through {@link PatternEditPayload} actions.
 * <p>
 * The player inventory is shown, but the slot holding the floppy
 * cannot be picked up from. The off-hand slot is added as well,
 * placed off-screen and inactive.
 */
public class PatternFloppyMenu extends AbstractContainerMenu {
	public static final int INPUTS_X = 30;
	public static final int INPUTS_Y = 20;
	public static final int OUTPUTS_X = 120;
	public static final int OUTPUTS_Y = 20;
	public static final int TAG_Y = 78;
	public static final int INVENTORY_Y = 110;

	private static final int HIDDEN = -10000;

	private final Player player;
	private final InteractionHand hand;

	public PatternFloppyMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
		this(containerId, playerInventory, buffer.m_130066_(InteractionHand.class));
	}

	public PatternFloppyMenu(int containerId, Inventory playerInventory, InteractionHand hand) {
		super(ECMenuTypes.PATTERN_FLOPPY.get(), containerId);

		this.player = playerInventory.f_35978_;
		this.hand = hand;
		// The main hand holds the selected hotbar index, which is also its container index, and
		// the off-hand is inventory index 40. Slots compare against this so the floppy's own slot
		// refuses pickup.
		int heldSlot = hand == InteractionHand.MAIN_HAND ? playerInventory.f_35977_ : 40;

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				this.m_38897_(slot(playerInventory, column + row * 9 + 9, 8 + column * 18,
						INVENTORY_Y + row * 18, heldSlot));
			}
		}

		for (int column = 0; column < 9; column++) {
			this.m_38897_(slot(playerInventory, column, 8 + column * 18, INVENTORY_Y + 58, heldSlot));
		}

		// Off-hand slot, placed off-screen and therefore inactive.
		this.m_38897_(slot(playerInventory, 40, HIDDEN, HIDDEN, heldSlot));
	}

	private static Slot slot(Inventory inventory, int index, int x, int y, int heldSlot) {
		return new Slot(inventory, index, x, y) {
			@Override
			public boolean m_8010_(Player player) {
				return this.f_40219_ != heldSlot;
			}

			@Override
			public boolean m_6659_() {
				return this.f_40220_ != HIDDEN;
			}
		};
	}

	public ItemStack floppy() {
		return this.player.m_21120_(this.hand);
	}

	public Pattern pattern() {
		return PatternFloppyItem.pattern(this.floppy());
	}

	/**
	 * Applies one edit action to the pattern in hand; see {@link
	 * PatternEditPayload.Action} for the semantics of each action.
	 *
	 * @param slot Grid index: 0-8 inputs, 9-11 the outputs row.
	 *             Output slots cannot be edited in direct mode.
	 * @param amount The count for {@code SET} (0 or less takes the
	 *               whole carried stack), or the delta for {@code ADJUST}.
	 */
	public void edit(PatternEditPayload.Action action, int slot, int amount) {
		edit(action, slot, amount, "");
	}

	public void edit(PatternEditPayload.Action action, int slot, int amount, String tagId) {
		// Does nothing once the hand no longer holds a pattern floppy.
		if (!(this.floppy().m_41720_() instanceof PatternFloppyItem)) {
			return;
		}

		Pattern pattern = this.pattern();
		boolean direct = pattern.mode() == Pattern.Mode.DIRECT;
		// Slots 9 to 11 map to output columns 0 to 2. For example, slot 10 is output column 1,
		// while slot 12 (column 3) and negative slots are invalid.
		boolean output = slot >= Pattern.INPUTS;
		int column = output ? slot - Pattern.INPUTS : slot;
		boolean valid = slot >= 0 && column < (output ? Pattern.OUTPUTS : Pattern.INPUTS);
		boolean allowed = valid && !(direct && output);

		pattern = switch (action) {
			case CLEAR -> allowed ? set(pattern, output, column, ItemStack.f_41583_) : pattern;
			case SET -> {
				ItemStack carried = this.m_142621_();
				if (!allowed || carried.m_41619_()) {
					// An empty cursor leaves the slot as it is.
					yield pattern;
				}

				// Direct mode stores one item. Abstract mode caps the amount at the carried count;
				// for example, amount 5 while carrying 3 stores 3.
				int count = direct ? 1 : (amount > 0 ? Math.min(amount, carried.m_41613_()) : carried.m_41613_());
				yield set(pattern, output, column, carried.m_255036_(count));
			}
			case ADJUST -> {
				ItemStack current = output ? pattern.output(column) : pattern.input(column);
				if (!allowed || direct || current.m_41619_()) {
					yield pattern;
				}

				// The result is clamped to the stack limit; for example, 60 + 10 with a limit of
				// 64 gives 64. Reaching 0 empties the slot.
				int count = Mth.m_14045_(current.m_41613_() + amount, 0, current.m_41741_());
				yield set(pattern, output, column, count == 0 ? ItemStack.f_41583_ : current.m_255036_(count));
			}
			case SET_TAG -> {
				// A leading "#" is optional.
				ResourceLocation id = ResourceLocation.m_135820_(tagId.trim().replaceFirst("^#", ""));
				// An unparseable tag id leaves the pattern unchanged.
				if (!allowed || direct || id == null) {
					yield pattern;
				}

				TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_, id);
				yield pattern.withTag(output, column, tag);
			}
			// Mode toggling and clearing everything ignore the slot index and apply whenever a
			// floppy is held.
			case TOGGLE_MODE -> pattern.withMode(direct ? Pattern.Mode.ABSTRACT : Pattern.Mode.DIRECT);
			case CLEAR_ALL -> new Pattern(pattern.mode(), List.of(), List.of());
		};

		// Re-derived rather than editable: the panel's output slot
		// is view-only in direct mode.
		if (pattern.mode() == Pattern.Mode.DIRECT) {
			// This runs after every action, including a toggle into direct mode, so a direct
			// pattern's output always matches its inputs.
			pattern = pattern.withCraftedOutput(this.player.m_9236_());
		}

		PatternFloppyItem.setPattern(this.floppy(), pattern);
		this.m_38946_();
	}

	/**
	 * Replaces the floppy's pattern wholesale. A direct pattern keeps
	 * one of each input and re-derives its output; an abstract one
	 * keeps its counts clamped to between one and a full stack.
	 */
	public void fill(Pattern source) {
		if (!(this.floppy().m_41720_() instanceof PatternFloppyItem)) {
			return;
		}

		// A direct source's outputs and tags are dropped, since the output is re-derived from the
		// inputs.
		Pattern pattern = source.mode() == Pattern.Mode.DIRECT
				? new Pattern(Pattern.Mode.DIRECT, counted(source.inputs(), 1), List.of())
						.withCraftedOutput(this.player.m_9236_())
				: new Pattern(Pattern.Mode.ABSTRACT,
						counted(source.inputs(), 0),
						counted(source.outputs(), 0),
						source.inputTags(), source.outputTags());

		PatternFloppyItem.setPattern(this.floppy(), pattern);
		this.m_38946_();
	}

	/**
	 * A positive direct value forces that count. Zero clamps each count to 1 through the stack
	 * limit, so 0 becomes 1 and 100 becomes 64. Empty stacks stay empty.
	 */
	private static List<ItemStack> counted(List<ItemStack> stacks, int direct) {
		return stacks.stream()
				.map(stack -> stack.m_41619_() ? ItemStack.f_41583_
						: stack.m_255036_(direct > 0 ? direct : Mth.m_14045_(stack.m_41613_(), 1, stack.m_41741_())))
				.toList();
	}

	private static Pattern set(Pattern pattern, boolean output, int column, ItemStack stack) {
		return output ? pattern.withOutput(column, stack) : pattern.withInput(column, stack);
	}

	@Override
	public ItemStack m_7648_(Player player, int slot) {
		// Shift-clicking moves nothing.
		return ItemStack.f_41583_;
	}

	@Override
	public boolean m_6875_(Player player) {
		// Valid while the opening hand still holds a pattern floppy.
		return this.floppy().m_41720_() instanceof PatternFloppyItem;
	}
}
