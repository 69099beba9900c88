/*
 * Client-side editor for a crafting pattern held by PatternFloppyMenu. It reads menu.pattern() on
 * every frame to draw 9 input slots and 0, 1 or 3 output slots, depending on the pattern mode. It
 * never changes the Pattern directly; every edit becomes a PatternEditPayload sent to the server,
 * and the screen shows the result once the menu's pattern updates. A carried stack starts a drag
 * that sets each touched slot once. Outside direct mode, clicks and scrolling adjust counts, and a
 * text box with live suggestions assigns an item tag to the slot chosen by select.
 */
package com.renvorio.engineeredcomputation.client.screen.crafting;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.client.gui.GuiIcon;
import com.renvorio.engineeredcomputation.crafting.pattern.Pattern;
import com.renvorio.engineeredcomputation.crafting.pattern.PatternEditPayload;
import com.renvorio.engineeredcomputation.crafting.pattern.PatternFloppyMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * GUI for the pattern floppy: slots either get an item by clicking or a #tag picked by search.
 */
public class PatternFloppyScreen extends AbstractContainerScreen<PatternFloppyMenu> {

	/**
	 * Offsets are relative to leftPos/topPos. CLEAR_SIZE equals BUTTON_HEIGHT, so the clear button
	 * is an 11x11 square placed left of the input grid, which starts at x 30.
	 */
	private static final int MODE_X = 120, MODE_Y = 4, MODE_WIDTH = 48, BUTTON_HEIGHT = 11, CLEAR_X = 14, CLEAR_SIZE = BUTTON_HEIGHT;
	/**
	 * The tag box and the fuzzy buttons share the row at y 78. They never show together: the box
	 * is hidden in direct mode, and the fuzzy buttons are drawn and hit-tested only in direct
	 * mode.
	 */
	private static final int TAG_X = 32, FUZZY_WIDTH = 78, FUZZY_HEIGHT = 13, FUZZY_INPUTS_X = 8, FUZZY_OUTPUTS_X = 90;
	private static final int SUGGESTIONS = 4;

	/**
	 * Built in init, so render and the input handlers rely on init having run first.
	 */
	private EditBox tag;
	/**
	 * Pattern slot index (0-8 inputs, 9 and up outputs) that receives SET_TAG, or -1 for none.
	 * render forces it back to -1 in direct mode.
	 */
	private int selected = -1;
	private List<TagKey<Item>> suggestions = List.of();

	/**
	 * Slots already set during the current drag, so setAt sends at most one SET per slot per drag.
	 */
	private final Set<Integer> dragged = new HashSet<>();
	private boolean dragging;
	/**
	 * SET amount for the whole drag: 0 when it began with a left click, 1 otherwise.
	 */
	private int dragAmount;

	public PatternFloppyScreen(PatternFloppyMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.imageWidth = 176;
		this.imageHeight = 192;
		// Places the player inventory label below the tag row, which ends at y 91.
		this.inventoryLabelY = 99;
	}

	// ---- Layout
	@Override
	protected void init() {
		super.init();
		// Inset 2 px inside the 13 px frame that renderBg draws from TAG_X to imageWidth - 8,
		// giving a width of 176 - 32 - 12 = 132.
		this.tag = new EditBox(this.font, this.leftPos + TAG_X + 2, this.topPos + 78 + 2, this.imageWidth - TAG_X - 12, 10, Component.translatable("gui.engineered_computation.program.tag"));
		this.tag.setBordered(false);
		this.tag.setMaxLength(128);
		this.tag.setTextColor(0xFFFFFF);
		this.tag.setHint(Component.translatable("gui.engineered_computation.pattern.tag.hint").withStyle(ChatFormatting.GRAY));
		// Recomputes suggestions on each text change, so the overlay follows what is typed.
		this.tag.setResponder(this::suggest);
		this.addRenderableWidget(tag);
	}

	private boolean isDirect(){
		return this.menu.pattern().mode() == Pattern.Mode.DIRECT;
	}

	private boolean sends(){
		return this.menu.pattern().mode() == Pattern.Mode.SEND;
	}

	/**
	 * Returns false outside direct mode, so clicks and tooltips there fall through to other
	 * checks.
	 */
	private boolean isOverFuzzy(double mouseX, double mouseY, boolean inputs) {
		return isDirect() && isOver(mouseX, mouseY, (inputs ? FUZZY_INPUTS_X : FUZZY_OUTPUTS_X), 78, FUZZY_WIDTH, FUZZY_HEIGHT);
	}

	private void renderFuzzy(GuiGraphics graphics, int mouseX, int mouseY, boolean inputs) {
		int x = this.leftPos + (inputs ? FUZZY_INPUTS_X : FUZZY_OUTPUTS_X);
		int y = this.topPos + 78;

		boolean on = inputs ? this.menu.pattern().fuzzyInputs() : this.menu.pattern().fuzzyOutputs();

		ECGui.button(graphics, x, y, FUZZY_WIDTH, FUZZY_HEIGHT, isOverFuzzy(mouseX, mouseY, inputs));

		// The label turns green when the matching fuzzy flag is on and grey when it is off.
		graphics.drawCenteredString(this.font, Component.translatable("gui.engineered_computation.pattern.fuzzy_" + (inputs ? "inputs" : "outputs")), x + FUZZY_WIDTH / 2 + 1, y + 3, on ? 0x6CFF7C : 0xA0A0A0);
	}

	private void send(PatternEditPayload.Action action, int slot, int amount) {
		PacketDistributor.sendToServer(new PatternEditPayload(this.menu.containerId, action, slot, amount), new CustomPacketPayload[0]);
	}

	/**
	 * Loads the slot's current tag id (without #) into the box, or an empty string if the slot has
	 * none. It focuses the box so typing and Enter target this slot.
	 */
	private void select(int slot) {
		this.selected = slot;
		this.tag.setValue(tagOf(menu.pattern(), slot).map(key -> key.location().toString()).orElse(""));
		this.setFocused(tag);
		this.tag.setFocused(true);
	}

	private void suggest(String text) {
		// Trims the text, drops one leading # and lowercases it; for example " #Minecraft:Logs"
		// becomes "minecraft:logs". Registered item tag ids containing that text are sorted
		// alphabetically and cut to the first SUGGESTIONS. An empty query yields no list.
		String query = text.trim().replaceFirst("^#", "").toLowerCase(Locale.ROOT);
		this.suggestions = query.isEmpty() ? List.of() : BuiltInRegistries.ITEM.getTagNames().filter(key -> key.location().toString().contains(query)).sorted(Comparator.comparing(key -> key.location().toString())).limit(SUGGESTIONS).toList();
	}

	private void applyTag() {
		// Sends only when a slot is selected and the text is not blank. The text goes out as
		// typed, any # included. selected is kept, so a later Enter targets the same slot again.
		if (this.selected >= 0 && !this.tag.getValue().isBlank())
			PacketDistributor.sendToServer(new PatternEditPayload(this.menu.containerId, PatternEditPayload.Action.SET_TAG, this.selected, 0, this.tag.getValue()), new CustomPacketPayload[0]);
		this.tag.setFocused(false);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		//Tag box is only used outside direct mode
		this.tag.visible = !isDirect();

		// Selection is dropped in direct mode because the tag box is hidden and SET_TAG could not
		// be confirmed.
		if (isDirect()) this.selected = -1;
		super.render(graphics, mouseX, mouseY, partialTick);
		// Drawn after super.render so the overlay sits above slots and widgets.
		renderSuggestions(graphics, mouseX, mouseY);
		int slot = slotAt(mouseX, mouseY);

		// Tooltip priority: a pattern slot (only with an empty hand), then the mode button, the
		// fuzzy buttons, the clear button, and finally the default tooltip for the menu's real
		// slots.
		if (slot >= 0 && this.menu.getCarried().isEmpty())
			graphics.renderComponentTooltip(this.font, slotTooltip(slot), mouseX, mouseY);
		else if (isOver(mouseX, mouseY, MODE_X, MODE_Y, MODE_WIDTH, BUTTON_HEIGHT))
			graphics.renderComponentTooltip(this.font, List.of(Component.translatable("gui.engineered_computation.pattern." + mode()).withStyle(ChatFormatting.YELLOW), Component.translatable("gui.engineered_computation.pattern." + mode() + ".detail").withStyle(ChatFormatting.GRAY), Component.translatable("gui.engineered_computation.pattern.switch").withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
		else if (isOverFuzzy(mouseX, mouseY, true) || isOverFuzzy(mouseX, mouseY, false)) {
			// Both fuzzy areas were just tested, so a false here means the mouse is over the
			// outputs button.
			boolean inputs = isOverFuzzy(mouseX, mouseY, true);
			boolean on = inputs ? this.menu.pattern().fuzzyInputs() : this.menu.pattern().fuzzyOutputs();
			String key = "gui.engineered_computation.pattern.fuzzy_" + (inputs ? "inputs" : "outputs");
			graphics.renderComponentTooltip(this.font, List.of(Component.translatable(key + (on ? ".on" : ".off")).withStyle(on ? ChatFormatting.GREEN : ChatFormatting.GRAY), Component.translatable(key + ".detail").withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
		}
		else if (isOver(mouseX, mouseY, CLEAR_X, clearY(), CLEAR_SIZE, CLEAR_SIZE))
			graphics.renderComponentTooltip(this.font, List.of(Component.translatable("gui.engineered_computation.pattern.clear")), mouseX, mouseY);
		else this.renderTooltip(graphics, mouseX, mouseY);
	}

	private String mode() {
		// The serialized name builds translation keys such as pattern.<mode>,
		// pattern.<mode>.detail and pattern.<mode>.short.
		return this.menu.pattern().mode().getSerializedName();
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		int x = this.leftPos, y = this.topPos;
		ECGui.panel(graphics, x, y, this.imageWidth, this.imageHeight);

		// Only the menu's own active slots get a frame here. The pattern slots are not menu Slots
		// and are drawn manually below.
		for (Slot slot : this.menu.slots)
			if (slot.isActive()) ECGui.slot(graphics, x + slot.x - 1, y + slot.y - 1);

		Pattern pattern = this.menu.pattern();
		int hovered = this.slotAt(mouseX, mouseY);

		// Covers the 9 inputs plus however many outputs the current mode shows.
		for (int i = 0; i < 9 + this.outputsShown(); i++) {
			int sx = x + this.slotX(i), sy = y + this.slotY(i);
			ECGui.slot(graphics, sx, sy);

			ItemStack stack = shown(pattern, i);
			graphics.renderItem(stack, sx + 1, sy + 1);
			graphics.renderItemDecorations(this.font, stack, sx + 1, sy + 1);

			if (tagOf(pattern, i).isPresent()) {
				ECGui.tagBadge(graphics, this.font, sx + 1, sy + 1);
				// The red mark appears only on tagged input slots that the pattern flags. The z
				// shift of 200 keeps it above the rendered item.
				if (i < 9 && pattern.warnsAt(i)){
					graphics.pose().pushPose();
					graphics.pose().translate(0, 0, 200);
					graphics.drawString(this.font, "!", sx + 13, sy + 1, 0xFF5A4A, true);
					graphics.pose().popPose();
				}
			}

			if (i == this.selected)
				graphics.renderOutline(sx, sy, 18, 18, 0xFFFFD24A);

			if (i == hovered)
				graphics.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0x80FFFFFF);
		}

		if (!isDirect()) {
			// The tag row label and frame appear only outside direct mode, matching tag.visible in
			// render.
			graphics.drawString(this.font, Component.translatable("gui.engineered_computation.program.tag"), x + 8, y + 78 + 2, Label, false);
			graphics.fill(x + TAG_X, y + 78, x + this.imageWidth - 8, y + 78 + 13, 0xFFA0A0A0);
			graphics.fill(x + TAG_X + 1, y + 78 + 1, x + this.imageWidth - 9, y + 78 + 12, BG);
			// Turns the typed text red when it names no registered item tag.
			this.tag.setTextColor(tagExists(this.tag.getValue()) ? 0xFFFFFF : 0xFF7060);
		}

		// Arrow between grid and outputs: ax = 92 (8 px right of the grid end at 84), ay = 47
		// (centre of the middle row). A 12x4 shaft is followed by 6 columns that shrink by 1 px
		// per side, from 12 px tall down to 2.
		int ax = x + 30 + 54 + 8, ay = y + 20 + 27;
		graphics.fill(ax, ay - 2, ax + 12, ay + 2, Line);
		for (int i = 0; i < 6; i++)
			graphics.fill(ax + 12 + i, ay - 6 + i, ax + 12 + i + 1, ay + 6 - i, Line);

		// In direct mode, shows a warning under the output slot when inputs are filled but the
		// first output is empty.
		if (isDirect() && pattern.output(0).isEmpty() && !pattern.isEmpty())
			graphics.drawCenteredString(this.font, Component.translatable("gui.engineered_computation.pattern.no_recipe"), x + slotX(9) + 9, y + slotY(9) + 21, 0xFF7060);

		//Render Fuzzy Buttons
		if(isDirect()) {
			this.renderFuzzy(graphics,mouseX,mouseY,true);
			this.renderFuzzy(graphics,mouseX,mouseY,false);
		}

		ECGui.button(graphics, x + MODE_X, y + MODE_Y, MODE_WIDTH, BUTTON_HEIGHT, isOver(mouseX, mouseY, MODE_X, MODE_Y, MODE_WIDTH, BUTTON_HEIGHT));
		// Label colour by mode: blue for direct, purple for send, orange otherwise.
		graphics.drawCenteredString(this.font, Component.translatable("gui.engineered_computation.pattern." + mode() + ".short"), x + MODE_X + MODE_WIDTH / 2 + 1, y + MODE_Y + 2, isDirect() ? 0x8CC8FF : sends() ? 0xE07AF0 : 0xFFB050);

		ECGui.button(graphics, x + CLEAR_X, y + clearY(), CLEAR_SIZE, CLEAR_SIZE, isOver(mouseX, mouseY, CLEAR_X, clearY(), CLEAR_SIZE, CLEAR_SIZE));
		GuiIcon.CROSS.draw(graphics, x + CLEAR_X + 3, y + clearY() + 3);
	}

	private static final int Label = 0x404040;
	private static final int Line = 0xFF8B8B8B;
	private static final int BG = 0xFF000000;

	private static int clearY() {
		return 20;
	}

	/**
	 * Maps screen slot indices to the pattern: 0-8 are inputs, 9 and up are outputs at index - 9.
	 */
	private static Optional<TagKey<Item>> tagOf(Pattern pattern, int slot) {
		return slot < 9 ? pattern.inputTag(slot) : pattern.outputTag(slot - 9);
	}

	private static ItemStack shown(Pattern pattern, int slot) {
		ItemStack stack = slot < 9 ? pattern.input(slot) : pattern.output(slot - 9);
		Optional<TagKey<Item>> tag = tagOf(pattern, slot);
		if (tag.isEmpty()) return stack;
		List<Item> items = Pattern.itemsOf(tag.get());
		// A tagged slot cycles through the tag's items once per second, keeping the stored count.
		// For example, with 3 items at 7500 ms, 7 % 3 = 1 picks the second item. A tag with no
		// items falls back to the stored stack.
		return items.isEmpty() ? stack : new ItemStack(items.get((int) (Util.getMillis() / 1000 % items.size())), stack.getCount());
	}

	private static boolean tagExists(String text) {
		String id = text.trim().replaceFirst("^#", "");
		// Blank text counts as existing, so an empty box is not shown in red. Otherwise the id
		// must equal a registered tag id exactly, after one leading # is removed.
		return id.isEmpty() || BuiltInRegistries.ITEM.getTagNames().anyMatch(key -> key.location().toString().equals(id));
	}

	private void renderSuggestions(GuiGraphics graphics, int mouseX, int mouseY) {
		if (!this.tag.isFocused() || this.suggestions.isEmpty()) return;
		// The overlay starts at y 91, just below the tag row, and is size * 11 + 2 px tall.
		int x = this.leftPos + TAG_X, y = this.topPos + 78 + FUZZY_HEIGHT, width = this.imageWidth - TAG_X - 8;
		graphics.pose().pushPose();
		graphics.pose().translate(0, 0, 400);
		graphics.fill(x, y, x + width, y + this.suggestions.size() * 11 + 2, 0xF0101010);
		for (int i = 0; i < this.suggestions.size(); i++)
			graphics.drawString(this.font, "#" + this.suggestions.get(i).location(), x + 3, y + 2 + i * 11, this.suggestionAt(mouseX, mouseY) == i ? 0xFFFF80 : 0xC0C0C0, false);
		graphics.pose().popPose();
	}

	private int suggestionAt(double mouseX, double mouseY) {
		if (!this.tag.isFocused()) return -1;
		// The 2 px offset matches the text start used in renderSuggestions. For example, ry = 13
		// gives row 1. Negative offsets and rows past the list end return -1.
		double rx = mouseX - this.leftPos - TAG_X, ry = mouseY - this.topPos - 78 - FUZZY_HEIGHT - 2;
		int i = (int) Math.floor(ry / 11);
		return rx >= 0 && rx < this.imageWidth - TAG_X - 8 && ry >= 0 && i < this.suggestions.size() ? i : -1;
	}

	private int outputsShown() {
		// Number of output slots per mode: 1 in direct, 0 in send, 3 otherwise.
		return isDirect() ? 1 : sends() ? 0 : 3;
	}

	public Optional<Rect2i> settableSlotArea(int slot) {
		// Indices outside the slots shown in the current mode give no rectangle.
		if (slot < 0 || slot >= 9 + this.outputsShown()) return Optional.empty();
		return Optional.of(new Rect2i(this.leftPos + this.slotX(slot), this.topPos + this.slotY(slot), 18, 18));
	}

	private int slotX(int slot) {
		// Inputs form a 3x3 grid at x 30 with an 18 px pitch; for example, slot 5 sits at x 30 + 2
		// * 18 = 66. All outputs share x 120.
		return slot < 9 ? 30 + slot % 3 * 18 : 120;
	}

	private int slotY(int slot) {
		if (slot < 9) return 20 + slot / 3 * 18;
		// The single direct output sits level with the middle input row (y 38). Otherwise outputs
		// stack from y 20: 20, 38, 56.
		return isDirect() ? 38 : 20 + (slot - 9) * 18;
	}

	private int slotAt(double mouseX, double mouseY) {
		for (int i = 0; i < 9 + this.outputsShown(); i++)
			if (isOver(mouseX, mouseY, this.slotX(i), this.slotY(i), 18, 18)) return i;
		return -1;
	}

	private boolean isOver(double mouseX, double mouseY, int x, int y, int width, int height) {
		double rx = mouseX - this.leftPos, ry = mouseY - this.topPos;
		// Half-open bounds, so a point on the right or bottom edge belongs to the next cell.
		return rx >= x && rx < x + width && ry >= y && ry < y + height;
	}

	// ---- Input
	private List<Component> slotTooltip(int slot) {
		Pattern pattern = this.menu.pattern();
		boolean output = slot >= 9;
		ItemStack stack = output ? pattern.output(slot - 9) : pattern.input(slot);

		List<Component> lines = new ArrayList<>();
		Optional<TagKey<Item>> tag = tagOf(pattern, slot);
		if (tag.isPresent()) {
			lines.add(Component.literal(stack.getCount() + " x #" + tag.get().location()).withStyle(ChatFormatting.AQUA));
			lines.add(Component.translatable("gui.engineered_computation.program.matches", Pattern.itemsOf(tag.get()).size()).withStyle(ChatFormatting.GRAY));
			if (!output && pattern.warnsAt(slot))
				lines.add(Component.translatable("gui.engineered_computation.pattern.tag.warning", 8).withStyle(ChatFormatting.RED));
		} else if (!stack.isEmpty())
			lines.addAll(getTooltipFromContainerItem(stack));
		else lines.add(Component.translatable("gui.engineered_computation.program.empty").withStyle(ChatFormatting.GRAY));

		// Help lines depend on the mode and on whether the slot is an output, mirroring the
		// branches in mouseClicked.
		List<String> help = isDirect() ? output ? List.of("crafted", "result") : List.of("set", "clear") : List.of("set", "more", "less", "tag");
		for (String key : help)
			lines.add(Component.translatable("gui.engineered_computation.pattern.help." + key).withStyle(ChatFormatting.DARK_GRAY));
		return lines;
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Checked first because the overlay is drawn on top, so a click on a suggestion must not
		// reach what lies underneath.
		int suggestion = suggestionAt(mouseX, mouseY);
		if (suggestion >= 0) {
			this.tag.setValue(this.suggestions.get(suggestion).location().toString());
			this.applyTag();
			return true;
		}

		if (button == 0 && isOver(mouseX, mouseY, MODE_X, MODE_Y, MODE_WIDTH, BUTTON_HEIGHT)) {
			// The box loses focus because the new mode may hide it.
			this.tag.setFocused(false);
			return this.click(PatternEditPayload.Action.TOGGLE_MODE, 0, 0);
		}
		if (button == 0 && isOver(mouseX, mouseY, CLEAR_X, clearY(), CLEAR_SIZE, CLEAR_SIZE))
			return this.click(PatternEditPayload.Action.CLEAR_ALL, 0, 0);
		if(button == 0 && isOverFuzzy(mouseX, mouseY, true))
			return this.click(PatternEditPayload.Action.TOGGLE_FUZZY_INPUTS, 0, 0);
		if(button == 0 && isOverFuzzy(mouseX, mouseY, false))
			return this.click(PatternEditPayload.Action.TOGGLE_FUZZY_OUTPUTS, 0, 0);

		int slot = slotAt(mouseX, mouseY);
		if (slot >= 0) {
			int step = hasShiftDown() ? 10 : 1;
			boolean left = button == 0;
			// With a carried stack, any button starts a drag. The press itself sets the first
			// slot, and mouseDragged continues from there.
			if (!this.menu.getCarried().isEmpty()) {
				this.dragging = true;
				this.dragged.clear();
				this.dragAmount = left ? 0 : 1;
				this.setAt(slot);
			} else if (isDirect()) {
				// In direct mode with an empty hand, only a right click does anything, clearing
				// the slot. A left click is still consumed.
				if (!left) this.send(PatternEditPayload.Action.CLEAR, slot, 0);
			} else if (left && (hasControlDown() || shown(this.menu.pattern(), slot).isEmpty())) {
				this.select(slot);
			} else
				this.send(PatternEditPayload.Action.ADJUST, slot, left ? step : -step);
			return true;
		}

		// A click outside the box drops its focus before normal container handling.
		if (!this.tag.isMouseOver(mouseX, mouseY)) this.tag.setFocused(false);
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// While the box is focused, every key except Escape goes to it and is consumed, so screen
		// shortcuts don't fire while typing. Escape falls through to super.
		if (this.tag.isFocused()) {
			if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
				this.applyTag();
				return true;
			} else if (keyCode != GLFW.GLFW_KEY_ESCAPE) {
				this.tag.keyPressed(keyCode, scanCode, modifiers);
				return true;
			}
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		// Drag events are consumed for the whole drag. A slot is set only while the hand still
		// holds a stack, and setAt skips repeats.
		if (this.dragging) {
			int slot = slotAt(mouseX, mouseY);
			if (slot >= 0 && !this.menu.getCarried().isEmpty()) this.setAt(slot);
			return true;
		}
		return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		if (this.dragging) {
			// dragged is not cleared here; the next drag start clears it.
			this.dragging = false;
			return true;
		}
		return super.mouseReleased(mouseX, mouseY, button);
	}

	private void setAt(int slot) {
		if (this.dragged.add(slot)) send(PatternEditPayload.Action.SET, slot, this.dragAmount);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		int slot = this.slotAt(mouseX, mouseY);
		if (slot >= 0 && !isDirect() && scrollY != 0) {
			// Each scroll notch adjusts by ±1, or ±10 with Shift, in the scroll direction. Direct
			// mode is excluded.
			this.send(PatternEditPayload.Action.ADJUST, slot, (int) Math.signum(scrollY) * (hasShiftDown() ? 10 : 1));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	private boolean click(PatternEditPayload.Action action, int slot, int amount) {
		this.send(action, slot, amount);
		// Only the button actions come through here and play the click sound; slot edits call send
		// directly without sound.
		this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
		return true;
	}
}
