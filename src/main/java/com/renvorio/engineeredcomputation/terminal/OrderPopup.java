package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.crafting.OrderPlanPayload;
import com.renvorio.engineeredcomputation.crafting.OrderRequestPayload;
import com.renvorio.engineeredcomputation.crafting.Pattern;
import com.renvorio.engineeredcomputation.crafting.PatternOffer;
import com.renvorio.engineeredcomputation.network.ECPayloads;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The amount prompt for ordering an item or a pattern offer. It asks the server
 * for a plan whenever the amount or the picks change; the plan lists what is
 * missing, what is crafted and what is taken from storage.
 */
final class OrderPopup {
	static final int WIDTH = 168;
	static final int HEIGHT = 178;
	private static final int LINE_HEIGHT = 18;
	/** Y of the plan's first line, inside the popup. */
	private static final int LINES_Y = 44;
	/** Plan lines shown before scrolling. */
	private static final int VISIBLE_LINES = 5;
	private static final int BUTTON_HEIGHT = 14;
	private static final int BUTTON_WIDTH = 50;
	/** The amount field. */
	private static final int FIELD_X = 50;
	private static final int FIELD_WIDTH = 64;
	private static final int LESS_X = 120;
	private static final int MORE_X = 138;
	/** Ticks to wait after an edit before asking the server again. */
	private static final int ASK_DELAY = 4;
	/** Height of a pick row under the header, one per tag input. */
	private static final int PICK_HEIGHT = 18;
	/** Rows of stocked items shown in the open item list. */
	private static final int PICK_LIST_LINES = 6;

	private final TerminalMenu menu;
	private final Font font;
	private final ItemKey target;
	/** Set when ordering for a choice craft; {@code null} orders for {@code target}. */
	@Nullable
	private final PatternOffer offer;
	/** The input slots named by a tag, in order, and the item chosen for each. */
	private final List<Integer> tagSlots = new ArrayList<>();
	private final Map<Integer, List<Item>> tagItems = new HashMap<>();
	private final Map<Integer, Item> picks = new HashMap<>();
	/** Which tag input's item list is open for picking, or -1. */
	private int openRow = -1;
	/** How far the open item list is scrolled. */
	private int listScroll;
	/** The picks behind the last plan request. */
	private Map<Integer, Item> askedPicks = Map.of();
	private final int x;
	private final int y;
	private final EditBox amount;

	private long asked = -1;
	private int sinceChange;
	private int scroll;
	private boolean closed;

	OrderPopup(TerminalMenu menu, Font font, ItemKey target, int x, int y) {
		this(menu, font, target, null, x, y);
	}

	/** Orders {@code offer}'s primary output, with its tag inputs picked here. */
	OrderPopup(TerminalMenu menu, Font font, PatternOffer offer, int x, int y) {
		this(menu, font, ItemKey.of(offer.pattern().primaryOutput()), offer, x, y);
	}

	private OrderPopup(TerminalMenu menu, Font font, ItemKey target, @Nullable PatternOffer offer, int x, int y) {
		this.menu = menu;
		this.font = font;
		this.target = target;
		this.offer = offer;
		if (offer != null) {
			offer.pattern().inputTags().forEach((slot, tag) -> {
				tagSlots.add(slot);
				tagItems.put(slot, Pattern.itemsOf(tag));
			});
		}
		// Rows follow slot number, not the iteration order of the input-tag map.
		tagSlots.sort(Comparator.naturalOrder());
		this.x = x;
		this.y = y;
		amount = new EditBox(font, x + FIELD_X + 2, y + 25, FIELD_WIDTH - 4, 12,
				Component.m_237115_("gui.engineered_computation.order.amount"));
		amount.m_94199_(7);
		amount.m_94153_(text -> text.chars().allMatch(Character::isDigit));
		amount.m_94144_("1");
		amount.m_93692_(true);
		// Any edit restarts the delay in tick().
		amount.m_94151_(text -> sinceChange = 0);
		// Drop any plan left from before, so only an answer to this popup is shown.
		menu.clearClientPlan();
	}

	boolean isClosed() {
		return closed;
	}

	private long amount() {
		try {
			// Clamped to 1..1,000,000. An emptied field fails to parse and counts as 1, and a
			// seven-digit entry such as 9999999 counts as 1,000,000.
			return Math.min(1_000_000, Math.max(1, Long.parseLong(amount.m_94155_())));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** What is stored of {@code item}. */
	private long stored(Item item) {
		// An item absent from the contents counts as 0.
		return menu.getClientContents().getOrDefault(ItemKey.of(new ItemStack(item)), 0L);
	}

	/** True when every named input of a choice craft has an item chosen. */
	private boolean picked() {
		// picks is keyed only by tag slots, so equal sizes mean every one is chosen. With no offer
		// both sizes are 0, so a plain order counts as picked.
		return picks.size() == tagSlots.size();
	}

	void tick() {
		OrderPlanPayload plan = menu.getClientPlan();
		// Closes only once the server reports the order placed, not when it is clicked.
		if (plan != null && plan.placed()) {
			// The order is placed; drop the plan so it cannot answer a later click.
			menu.clearClientPlan();
			closed = true;
			return;
		}
		// Asks only once ASK_DELAY ticks have passed since the last edit, every tag input is
		// picked, and the amount or picks differ from the last request. Typing "12" resets the
		// count on each keystroke, so one request goes out four ticks after the "2".
		if (++sinceChange < ASK_DELAY || !picked() || (amount() == asked && askedPicks.equals(picks))) {
			return;
		}
		asked = amount();
		// A copy, not the live map. Otherwise the equals checks here and in plan() would compare
		// picks with itself and never notice a later pick.
		askedPicks = Map.copyOf(picks);
		// The plan held so far answers the previous request, so it is dropped until this one is answered.
		menu.clearClientPlan();
		ECPayloads.sendToServer(request(false));
	}

	private OrderRequestPayload request(boolean place) {
		// The picks are copied, so the request does not change if a pick changes after it is sent.
		return new OrderRequestPayload(menu.f_38840_, target, amount(), place,
				offer == null ? Optional.empty() : Optional.of(new PatternOffer.Choice(offer, Map.copyOf(picks))));
	}

	/** The plan answering the current amount and picks, or {@code null} while it is being worked out. */
	@Nullable
	private OrderPlanPayload plan() {
		OrderPlanPayload plan = menu.getClientPlan();
		// Accepts only a plan for this target at the current amount, with picks unchanged since it
		// was asked. An answer to an older amount or older picks reads as still working.
		return plan != null && picked() && askedPicks.equals(picks)
				&& plan.target().equals(target) && plan.amount() == amount() ? plan : null;
	}

	private int height() {
		// Room for four tag rows is built in, and each row beyond that adds PICK_HEIGHT. Six tag
		// inputs give 178 + 2 * 18 = 214.
		return HEIGHT + Math.max(0, tagSlots.size() - 4) * PICK_HEIGHT;
	}

	/** Y of the plan's first line; the header grows with the tag rows. */
	private int listY() {
		return y + LINES_Y + tagSlots.size() * PICK_HEIGHT;
	}

	private int visibleLines() {
		// Tag rows take space from the plan list. Two tag rows leave 3 lines, and four or more
		// leave 1.
		return Math.max(1, VISIBLE_LINES - tagSlots.size());
	}

	private int pickX() {
		// An 18-pixel slot, 8 pixels in from the right edge, at x + 142.
		return x + WIDTH - 8 - 18;
	}

	private int pickY(int row) {
		return y + LINES_Y + row * PICK_HEIGHT;
	}

	private int pickAt(double mouseX, double mouseY) {
		for (int row = 0; row < tagSlots.size(); row++) {
			if (isOver(mouseX, mouseY, pickX(), pickY(row), 18, 18)) {
				return row;
			}
		}
		return -1;
	}

	/** Items {@code row} can be planned with, most stored first. */
	private List<Item> stocked(int row) {
		List<Item> items = new ArrayList<>();
		for (Item item : tagItems.get(tagSlots.get(row))) {
			if (stored(item) > 0) {
				items.add(item);
			}
		}
		// Negated so the most stored comes first. The sort is stable, so items with equal counts
		// keep the tag's order.
		items.sort(Comparator.comparingLong(item -> -stored(item)));
		return items;
	}

	/** Steps {@code row} through its stocked items, so a slot can be cycled without opening the list. */
	private void cycle(int row, int by) {
		List<Item> items = stocked(row);
		if (items.isEmpty()) {
			return;
		}
		int slot = tagSlots.get(row);
		int index = items.indexOf(picks.get(slot));
		// With no pick, or a pick no longer stocked, stepping forward starts at the first item and
		// back at the last. Otherwise it wraps: with 3 items, index 0 stepped by -1 gives
		// floorMod(-1, 3) = 2.
		index = index < 0 ? (by > 0 ? 0 : items.size() - 1) : Math.floorMod(index + by, items.size());
		pick(row, items.get(index));
	}

	private void pick(int row, @Nullable Item item) {
		if (item == null) {
			picks.remove(tagSlots.get(row));
		} else {
			picks.put(tagSlots.get(row), item);
		}
		// A changed pick asks for a new plan after the usual delay.
		sinceChange = 0;
		click();
	}

	private int dropX() {
		return x + 6;
	}

	private int dropY() {
		return pickY(openRow) + PICK_HEIGHT;
	}

	private int dropLines() {
		// At least one line, so the "none" text has room even with nothing stocked. At most
		// PICK_LIST_LINES.
		return Math.max(1, Math.min(PICK_LIST_LINES, stocked(openRow).size()));
	}

	private int listIndexAt(double mouseX, double mouseY) {
		if (openRow < 0 || !isOver(mouseX, mouseY, dropX(), dropY(), WIDTH - 12, dropLines() * LINE_HEIGHT + 2)) {
			return -1;
		}
		// Row under the cursor, one pixel below the panel's top edge. With listScroll 2 and the
		// cursor 20 pixels below dropY, the index is 2 + 19 / 18 = 3.
		int index = listScroll + (int) ((mouseY - dropY() - 1) / LINE_HEIGHT);
		return index < stocked(openRow).size() ? index : -1;
	}

	/** True over the open list's panel, rows or not, so a hover there is never a tooltip for what is behind it. */
	private boolean isOverList(double mouseX, double mouseY) {
		return openRow >= 0 && isOver(mouseX, mouseY, dropX(), dropY(), WIDTH - 12, dropLines() * LINE_HEIGHT + 2);
	}

	private void renderList(GuiGraphics graphics, int mouseX, int mouseY) {
		List<Item> items = stocked(openRow);
		int lines = dropLines();
		graphics.m_280168_().m_85836_();
		// Above the rest of the popup, including its item icons.
		graphics.m_280168_().m_252880_(0.0F, 0.0F, 300.0F);
		graphics.m_280509_(dropX() - 1, dropY() - 1, dropX() + WIDTH - 11, dropY() + lines * LINE_HEIGHT + 3,
				0xFFA0A0A0);
		graphics.m_280509_(dropX(), dropY(), dropX() + WIDTH - 12, dropY() + lines * LINE_HEIGHT + 2,
				0xF0101010);
		if (items.isEmpty()) {
			graphics.m_280614_(font, Component.m_237115_("gui.engineered_computation.order.pick.none"),
					dropX() + 4, dropY() + 6, 0xA0A0A0, false);
		}
		// mouseScrolled only bounds this from below, so the top bound is applied here, where the
		// item count is known. With 8 items in 6 lines it stops at 2; with fewer items than lines
		// it is 0.
		listScroll = Math.max(0, Math.min(listScroll, items.size() - lines));
		int hovered = listIndexAt(mouseX, mouseY);
		for (int i = 0; i < Math.min(lines, items.size() - listScroll); i++) {
			Item item = items.get(listScroll + i);
			int lineY = dropY() + 1 + i * LINE_HEIGHT;
			if (listScroll + i == hovered) {
				graphics.m_280509_(dropX() + 1, lineY, dropX() + WIDTH - 13, lineY + LINE_HEIGHT, 0x40FFFFFF);
			}
			graphics.m_280480_(new ItemStack(item), dropX() + 2, lineY + 1);
			boolean picked = item == picks.get(tagSlots.get(openRow));
			graphics.m_280649_(font, ECGui.fit(font, new ItemStack(item).m_41786_(), WIDTH - 70),
					dropX() + 21, lineY + 5, picked ? 0xFFD24A : 0xFFFFFF, false);
			String stored = count(stored(item));
			graphics.m_280056_(font, stored, dropX() + WIDTH - 16 - font.m_92895_(stored), lineY + 5, 0x8CC8FF, false);
		}
		graphics.m_280168_().m_85849_();
	}

	void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		graphics.m_280168_().m_85836_();
		// Lifts the whole popup above what the screen drew before it.
		graphics.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);

		ECGui.panel(graphics, x, y, WIDTH, height());
		// There is no level to read the time from, so the shown item is taken at time 0.
		long time = Minecraft.m_91087_().f_91073_ == null ? 0 : Minecraft.m_91087_().f_91073_.m_46467_();
		ItemStack shown = offer != null ? offer.shown(time) : target.displayStack();
		graphics.m_280480_(shown, x + 7, y + 5);
		if (offer != null && offer.outputTag().isPresent()) {
			ECGui.tagBadge(graphics, font, x + 7, y + 5);
		}
		Component name = offer != null && offer.outputTag().isPresent()
				? Component.m_237113_("#" + offer.outputTag().get().f_203868_())
				: shown.m_41786_();
		graphics.m_280649_(font, ECGui.fit(font, Component.m_237110_(
				"gui.engineered_computation.order.title", name), WIDTH - 36), x + 28, y + 9, 0x404040,
				false);

		for (int row = 0; row < tagSlots.size(); row++) {
			int slot = tagSlots.get(row);
			Component label = Component.m_237110_("gui.engineered_computation.order.send",
					"#" + offer.pattern().inputTag(slot).map(tag -> tag.f_203868_().toString()).orElse(""));
			graphics.m_280649_(font, ECGui.fit(font, label, WIDTH - 40), x + 7, pickY(row) + 5, 0x404040, false);
			ECGui.slot(graphics, pickX(), pickY(row));
			Item pick = picks.get(slot);
			List<Item> items = tagItems.get(slot);
			if (pick != null) {
				graphics.m_280480_(new ItemStack(pick), pickX() + 1, pickY(row) + 1);
			} else if (!items.isEmpty()) {
				// With nothing picked, the slot previews the tag's items in turn, changing every
				// 20 ticks.
				graphics.m_280480_(new ItemStack(items.get((int) ((time / 20) % items.size()))),
						pickX() + 1, pickY(row) + 1);
				// The dimming and the "?" mark the slot as still unpicked. The "?" is lifted so it
				// draws over the item icon.
				graphics.m_285944_(RenderType.m_286086_(), pickX() + 1, pickY(row) + 1, pickX() + 17, pickY(row) + 17, 0x908B8B8B);
				graphics.m_280168_().m_85836_();
				graphics.m_280168_().m_252880_(0.0F, 0.0F, 200.0F);
				graphics.m_280137_(font, "?", pickX() + 9, pickY(row) + 5, 0xFFD24A);
				graphics.m_280168_().m_85849_();
			}
			if (isOver(mouseX, mouseY, pickX(), pickY(row), 18, 18)) {
				graphics.m_280046_(pickX() + 1, pickY(row) + 1, pickX() + 17, pickY(row) + 17, 300, 0x80FFFFFF);
			}
		}

		graphics.m_280614_(font, Component.m_237115_("gui.engineered_computation.order.amount"), x + 7,
				y + 27, 0x404040, false);
		graphics.m_280509_(x + FIELD_X, y + 23, x + FIELD_X + FIELD_WIDTH, y + 37, 0xFFA0A0A0);
		graphics.m_280509_(x + FIELD_X + 1, y + 24, x + FIELD_X + FIELD_WIDTH - 1, y + 36, 0xFF000000);
		amount.m_88315_(graphics, mouseX, mouseY, partialTick);
		button(graphics, mouseX, mouseY, x + LESS_X, y + 23, BUTTON_HEIGHT, Component.m_237113_("-"));
		button(graphics, mouseX, mouseY, x + MORE_X, y + 23, BUTTON_HEIGHT, Component.m_237113_("+"));

		int listY = listY();
		int visible = visibleLines();
		ECGui.sunken(graphics, x + 6, listY - 1, WIDTH - 12, visible * LINE_HEIGHT + 2);
		OrderPlanPayload plan = plan();
		if (plan != null) {
			List<OrderPlanPayload.Line> lines = plan.lines();
			// Always from the valid range, so it keeps working as the list changes length.
			scroll = Math.max(0, Math.min(scroll, lines.size() - visible));
			for (int i = 0; i < Math.min(visible, lines.size() - scroll); i++) {
				renderLine(graphics, lines.get(scroll + i), x + 8, listY + 1 + i * LINE_HEIGHT);
			}
		} else {
			graphics.m_280653_(font,
					Component.m_237115_(picked()
							? "gui.engineered_computation.order.working"
							: "gui.engineered_computation.order.pick"),
					x + WIDTH / 2, listY + visible * LINE_HEIGHT / 2 - 4, 0xA0A0A0);
		}

		int statusY = listY + visible * LINE_HEIGHT + 4;
		if (plan != null) {
			StatusCode status = plan.status();
			Component text = status.title().m_6881_().m_130946_(" - ")
					.m_7220_(Component.m_237115_("gui.engineered_computation.order.status." + status.code()));
			graphics.m_280649_(font, ECGui.fit(font, text, WIDTH - 14), x + 7, statusY, status.colour(), true);
		}
		// The Order button only works once the plan is OK; until then it is drawn inert.
		boolean ready = plan != null && plan.status() == StatusCode.OK;
		// Anchored to the bottom, so the buttons move down as tag rows grow the popup.
		int buttonsY = y + height() - BUTTON_HEIGHT - 6;
		// Both buttons sit around x + 84, the popup's middle: Order spans x + 31 to x + 81 and
		// Cancel spans x + 87 to x + 137.
		ECGui.button(graphics, x + 84 - BUTTON_WIDTH - 3, buttonsY, BUTTON_WIDTH, BUTTON_HEIGHT, ready && isOverOrder(mouseX, mouseY));
		graphics.m_280653_(font, Component.m_237115_("gui.engineered_computation.order.place"), x + 84 - BUTTON_WIDTH / 2 - 3, buttonsY + 3, ready ? 0xFFFFFF : 0x808080);
		ECGui.button(graphics, x + 84 + 3, buttonsY, BUTTON_WIDTH, BUTTON_HEIGHT, isOverCancel(mouseX, mouseY));
		graphics.m_280653_(font, Component.m_237115_("gui.cancel"), x + 84 + BUTTON_WIDTH / 2 + 3, buttonsY + 3, 0xFFFFFF);

		// Last, so it draws over the plan below and the buttons beneath.
		if (openRow >= 0) {
			renderList(graphics, mouseX, mouseY);
		}

		graphics.m_280168_().m_85849_();
	}

	/** True when {@code item} is the product of a choice and renders as its tag. */
	private boolean isTagTarget(ItemKey item) {
		return offer != null && offer.outputTag().isPresent() && item.equals(target);
	}

	/** The item a line shows: the tag being cycled for the product of a choice. */
	private ItemStack shown(ItemKey item) {
		if (isTagTarget(item)) {
			return offer.shown(Minecraft.m_91087_().f_91073_ == null
					? 0 : Minecraft.m_91087_().f_91073_.m_46467_());
		}
		return item.displayStack();
	}

	/** Draws a plan line: its item, marked when it really stands for a tag, and what is missing, crafted and used. */
	private void renderLine(GuiGraphics graphics, OrderPlanPayload.Line line, int lineX, int lineY) {
		ItemStack stack = shown(line.item());
		graphics.m_280480_(stack, lineX, lineY);
		if (isTagTarget(line.item())) {
			ECGui.tagBadge(graphics, font, lineX, lineY);
		}
		List<Component> parts = new ArrayList<>();
		if (line.missing() > 0) {
			parts.add(Component.m_237110_("gui.engineered_computation.order.missing", count(line.missing()))
					.m_130940_(ChatFormatting.RED));
		}
		if (line.crafted() > 0) {
			parts.add(Component.m_237110_("gui.engineered_computation.order.crafts", count(line.crafted()))
					.m_130940_(ChatFormatting.GOLD));
		}
		if (line.fromStorage() > 0) {
			parts.add(Component.m_237110_("gui.engineered_computation.order.uses", count(line.fromStorage()))
					.m_130940_(ChatFormatting.DARK_GREEN));
		}
		MutableComponent text = Component.m_237119_();
		for (int i = 0; i < parts.size(); i++) {
			// Parts are joined with ", ". Only the first has nothing before it.
			text.m_7220_(i == 0 ? Component.m_237119_() : Component.m_237113_(", ")).m_7220_(parts.get(i));
		}
		graphics.m_280649_(font, ECGui.fit(font, text, WIDTH - 36), lineX + 19, lineY + 4, 0xFFFFFF, false);
	}

	private static String count(long count) {
		// Locale.ROOT always groups with commas, whatever the player's locale: 1234567 gives
		// "1,234,567".
		return String.format(Locale.ROOT, "%,d", count);
	}

	private void button(GuiGraphics graphics, int mouseX, int mouseY, int buttonX, int buttonY, int size, Component label) {
		ECGui.button(graphics, buttonX, buttonY, size, size, isOver(mouseX, mouseY, buttonX, buttonY, size, size));
		graphics.m_280653_(font, label, buttonX + size / 2 + 1, buttonY + 3, 0xFFFFFF);
	}

	List<Component> tooltip(int mouseX, int mouseY) {
		int index = listIndexAt(mouseX, mouseY);
		if (index >= 0) {
			// The index is valid here, since listIndexAt returns -1 past the last stocked item.
			Item item = stocked(openRow).get(index);
			return List.of(new ItemStack(item).m_41786_(), Component
					.m_237110_("gui.engineered_computation.terminal.stored", count(stored(item)))
					.m_130940_(ChatFormatting.GOLD));
		}
		if (isOverList(mouseX, mouseY)) {
			// No row is under the cursor, but the list is drawn over whatever is behind it,
			// so nothing there may answer as if it were.
			return List.of();
		}
		int row = pickAt(mouseX, mouseY);
		if (row >= 0) {
			Item pick = picks.get(tagSlots.get(row));
			List<Component> lines = new ArrayList<>();
			if (pick != null) {
				lines.add(new ItemStack(pick).m_41786_());
				lines.add(Component.m_237110_("gui.engineered_computation.terminal.stored", count(stored(pick)))
						.m_130940_(ChatFormatting.GOLD));
			}
			lines.add(Component.m_237115_("gui.engineered_computation.order.pick.help")
					.m_130940_(ChatFormatting.GRAY));
			return lines;
		}
		OrderPlanPayload plan = plan();
		if (plan == null) {
			return List.of();
		}
		// Only the 16-pixel icon of a shown line answers with a tooltip.
		for (int i = 0; i < Math.min(visibleLines(), plan.lines().size() - scroll); i++) {
			if (isOver(mouseX, mouseY, x + 8, listY() + 1 + i * LINE_HEIGHT, 16, 16)) {
				ItemKey item = plan.lines().get(scroll + i).item();
				return List.of(isTagTarget(item)
						? Component.m_237113_("#" + offer.outputTag().get().f_203868_())
						: shown(item).m_41786_());
			}
		}
		return List.of();
	}

	boolean mouseClicked(double mouseX, double mouseY, int button) {
		// A click outside closes the popup and is consumed, so nothing beneath it reacts.
		if (!isOverList(mouseX, mouseY) && !isOver(mouseX, mouseY, x, y, WIDTH, height())) {
			closed = true;
			return true;
		}
		// An open list owns the click, so nothing behind it is pressed through:
		// a row picks, another pick slot opens its own list, and anything else just closes it.
		if (openRow >= 0) {
			int index = listIndexAt(mouseX, mouseY);
			// Kept before openRow is reset, since the pick or reopen below still needs it.
			int row = openRow;
			openRow = -1;
			if (index >= 0) {
				pick(row, stocked(row).get(index));
			} else if (pickAt(mouseX, mouseY) != row && pickAt(mouseX, mouseY) >= 0) {
				open(pickAt(mouseX, mouseY));
			}
			return true;
		}
		int pick = pickAt(mouseX, mouseY);
		if (pick >= 0) {
			// Right-click clears the pick.
			if (button == 1) {
				pick(pick, null);
			} else {
				open(pick);
			}
			return true;
		}
		// Shift steps the amount by 10.
		int step = Screen.m_96638_() ? 10 : 1;
		if (isOver(mouseX, mouseY, x + LESS_X, y + 23, BUTTON_HEIGHT, BUTTON_HEIGHT)) {
			return step(-step);
		}
		if (isOver(mouseX, mouseY, x + MORE_X, y + 23, BUTTON_HEIGHT, BUTTON_HEIGHT)) {
			return step(step);
		}
		if (isOverCancel(mouseX, mouseY)) {
			click();
			closed = true;
			return true;
		}
		if (isOverOrder(mouseX, mouseY)) {
			place();
		}
		amount.m_93692_(amount.m_5953_(mouseX, mouseY) || amount.m_93696_());
		amount.m_6375_(mouseX, mouseY, button);
		return true;
	}

	/** Moves the amount by {@code by}, kept between 1 and 1,000,000. */
	private boolean step(int by) {
		click();
		// 1 - 10 stays at 1, and 999,995 + 10 stops at 1,000,000.
		amount.m_94144_(Long.toString(Math.max(1, Math.min(1_000_000, amount() + by))));
		return true;
	}

	/** Places the order, but only when the plan for the current amount and picks is OK. */
	private void place() {
		OrderPlanPayload plan = plan();
		// The same guard covers Enter, which calls this directly.
		if (plan == null || plan.status() != StatusCode.OK) {
			return;
		}
		click();
		ECPayloads.sendToServer(request(true));
	}

	private static void click() {
		Minecraft.m_91087_().m_91106_()
				.m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
	}

	private void open(int row) {
		openRow = row;
		// Start on the chosen item, so opening it changes nothing on its own.
		listScroll = Math.max(0, stocked(row).indexOf(picks.get(tagSlots.get(row))));
		click();
	}

	boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
		int row = pickAt(mouseX, mouseY);
		if (isOverList(mouseX, mouseY)) {
			// Only while it is open, so a list drawn over the plan never scrolls it.
			listScroll = Math.max(0, listScroll - (int) Math.signum(scrollY));
		} else if (row >= 0 && scrollY != 0) {
			// Over a slot: step through its stocked items, rather than have the
			// wheel fall through to the amount.
			cycle(row, scrollY > 0 ? -1 : 1);
		} else if (isOver(mouseX, mouseY, x + 6, listY(), WIDTH - 12, visibleLines() * LINE_HEIGHT)) {
			scroll = Math.max(0, scroll - (int) Math.signum(scrollY));
		} else if (scrollY != 0) {
			// Scrolling anywhere else in the popup changes the amount, by 10 with Shift held.
			step((int) Math.signum(scrollY) * (Screen.m_96638_() ? 10 : 1));
		}
		return true;
	}

	/** Escape unwinds one thing at a time: the list first, then the popup that holds it. */
	boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			if (openRow >= 0) {
				openRow = -1;
			} else {
				closed = true;
			}
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
			place();
			return true;
		}
		// Every other key goes to the field. The key is consumed either way, so the screen behind
		// does not act on it.
		amount.m_7933_(keyCode, scanCode, modifiers);
		return true;
	}

	boolean charTyped(char codePoint, int modifiers) {
		return amount.m_5534_(codePoint, modifiers);
	}

	private boolean isOverOrder(double mouseX, double mouseY) {
		return isOver(mouseX, mouseY, x + 84 - BUTTON_WIDTH - 3, y + height() - BUTTON_HEIGHT - 6, BUTTON_WIDTH, BUTTON_HEIGHT);
	}

	private boolean isOverCancel(double mouseX, double mouseY) {
		return isOver(mouseX, mouseY, x + 84 + 3, y + height() - BUTTON_HEIGHT - 6, BUTTON_WIDTH, BUTTON_HEIGHT);
	}

	private static boolean isOver(double mouseX, double mouseY, int left, int top, int width, int height) {
		// Right and bottom edges are exclusive, so touching rectangles never both claim a pixel.
		return mouseX >= left && mouseX < left + width && mouseY >= top && mouseY < top + height;
	}
}
