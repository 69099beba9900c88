package com.renvorio.engineeredcomputation.client.gui;

import com.renvorio.engineeredcomputation.program.ProgramEditPayload;
import com.renvorio.engineeredcomputation.program.ProgramEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

import org.lwjgl.glfw.GLFW;

/**
 * The tag/name input of one program slot: an {@link EditBox} paired with a clickable
 * mode-toggle label, with registry-tag autocomplete while typing.
 *
 * <p>Two modes, toggled by clicking the label:
 * <ul>
 *   <li><b>Tag</b> — the text is submitted as an item tag id.</li>
 *   <li><b>Name</b> — the text is submitted as a name to match.</li>
 * </ul>
 *
 * Every keystroke is submitted. A standalone renderable rather than a widget: the host owns
 * layout + depth ordering.
 */
public final class FilterTextField {

	/** Height of the field box, so rows can be laid out before the positions they align to. */
	public static final int HEIGHT = 13;
	private static final int MODE_WIDTH = 28;
	private static final int GAP = 3;
	private static final int SUGGESTIONS = 4;

	private final Font font;
	private final int width;
	private final BiConsumer<ProgramEditPayload.Action, String> submit;
	private final EditBox box;

	private int x;
	private int y;
	/** {@code true}: edits are submitted as {@link ProgramEditPayload.Action#SET_NAME} (name match). */
	private boolean nameMode;
	private List<TagKey<Item>> suggestions = List.of();
	/** The EditBox responder fires on {@code setValue}; this suppresses submits we replay. */
	private boolean showing;

	public FilterTextField(Font font, int x, int y, int width, BiConsumer<ProgramEditPayload.Action, String> submit) {
		this.font = font;
		this.width = width;
		this.submit = submit;
		// Inner width leaves a 2-pixel inset on each side, matching boxX() + 2; e.g. width 120
		// gives 120 - 28 - 3 - 4 = 85.
		this.box = new EditBox(font, 0, 0, width - MODE_WIDTH - GAP - 4, 10,
				Component.translatable("gui.engineered_computation.program.tag"));
		box.setBordered(false);
		box.setMaxLength(128);
		box.setTextColor(0xFFFFFF);
		// The responder fires on every change, including setValue; suggestions always refresh, but
		// submits are skipped while showing.
		box.setResponder(text -> {
			suggest(text);
			if (!showing) {
				submitText();
			}
		});
		setPosition(x, y);
		setMode(false);
	}

	/** Moves the field's top-left corner. */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		box.setX(boxX() + 2);
		box.setY(y + 2);
	}

	/** The bordered input box, to the right of the mode label. */
	private int boxX() {
		return x + MODE_WIDTH + GAP;
	}

	/** Shows a slot's bound entry without echoing anything back to the server. */
	public void show(ProgramEntry entry) {
		// An empty slot keeps the current mode; a bound entry shows its own mode.
		if (!entry.isEmpty()) {
			// An entry with a tag or an item shows in tag mode; only a name switches to name mode.
			this.nameMode = entry.name().isPresent();
		}
		showing = true;
		// The name wins over the tag; an entry bound only to an item shows empty text.
		box.setValue(entry.name().orElseGet(() -> entry.tag().map(key -> key.location().toString()).orElse("")));
		showing = false;
		// Rebuilds the hint and suggestions for the mode just chosen.
		setMode(nameMode);
	}

	/**
	 * Empties the box without submitting CLEAR.
	 */
	public void clear() {
		showing = true;
		box.setValue("");
		showing = false;
	}

	private void submitText() {
		String text = box.getValue();
		// Blank text clears the slot instead of submitting an empty tag or name.
		if (text.isBlank()) {
			submit.accept(ProgramEditPayload.Action.CLEAR, "");
		} else {
			submit.accept(nameMode ? ProgramEditPayload.Action.SET_NAME : ProgramEditPayload.Action.SET_TAG, text);
		}
	}

	private void setMode(boolean name) {
		this.nameMode = name;
		String hint = Component.translatable(name
				? "gui.engineered_computation.program.name.hint"
				: "gui.engineered_computation.program.tag.hint").getString();
		if (font.width(hint) > box.getInnerWidth()) {
			// Cut to the inner width less the ellipsis, so the hint plus "…" still fits.
			hint = font.plainSubstrByWidth(hint, box.getInnerWidth() - font.width("…")) + "…";
		}
		box.setHint(Component.literal(hint).withStyle(ChatFormatting.GRAY));
		// Suggestions depend on the mode, so they are recomputed on every switch.
		suggest(box.getValue());
	}

	/** Tag suggestions: registry tags whose id contains what's been typed. Matching by NAME has neither tags nor a registry to complete. */
	private void suggest(String text) {
		if (nameMode) {
			suggestions = List.of();
			return;
		}
		// One leading '#' is dropped and case ignored, so "#C:Ingots" and "c:ingots" give the same
		// query.
		String query = text.trim().replaceFirst("^#", "").toLowerCase(Locale.ROOT);
		// Nothing is suggested for an empty query; otherwise at most SUGGESTIONS ids, in
		// alphabetical order.
		suggestions = query.isEmpty() ? List.of() : BuiltInRegistries.ITEM.getTagNames()
				.filter(key -> key.location().toString().contains(query))
				.sorted((a, b) -> a.location().toString().compareTo(b.location().toString()))
				.limit(SUGGESTIONS)
				.toList();
	}

	public boolean isFocused() {
		return box.isFocused();
	}

	public void setFocused(boolean focused) {
		box.setFocused(focused);
	}

	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		ECGui.button(graphics, x, y, MODE_WIDTH, HEIGHT, isOverMode(mouseX, mouseY));
		graphics.drawCenteredString(font, Component.translatable(nameMode
						? "gui.engineered_computation.program.name"
						: "gui.engineered_computation.program.tag"),
				x + MODE_WIDTH / 2 + 1, y + 3, 0xFFFFFF);

		graphics.fill(boxX(), y, x + width, y + HEIGHT, 0xFFA0A0A0);
		graphics.fill(boxX() + 1, y + 1, x + width - 1, y + HEIGHT - 1, 0xFF000000);
		// Tinted red while a tag-mode value names no known item tag.
		box.setTextColor(nameMode || tagExists(box.getValue()) ? 0xFFFFFF : 0xFF7060);
		box.render(graphics, mouseX, mouseY, partialTick);
		renderSuggestions(graphics, mouseX, mouseY);
	}

	/** {@code true} when {@code text} is empty or names a tag actually defined in the item registry. */
	private static boolean tagExists(String text) {
		String id = text.trim().replaceFirst("^#", "");
		return id.isEmpty() || BuiltInRegistries.ITEM.getTagNames()
				.anyMatch(key -> key.location().toString().equals(id));
	}

	/** The dropdown is drawn last so it paints over whatever sits beneath the field. */
	private void renderSuggestions(GuiGraphics graphics, int mouseX, int mouseY) {
		if (!box.isFocused() || suggestions.isEmpty()) {
			return;
		}
		// Row height and the 2-pixel top padding must match suggestionAt, or clicks select the
		// wrong row.
		int listY = y + HEIGHT;
		int rowHeight = 11;
		// Pushed forward in depth so the dropdown covers what is drawn beneath it.
		graphics.pose().pushPose();
		graphics.pose().translate(0.0F, 0.0F, 400.0F);
		graphics.fill(boxX(), listY, x + width, listY + suggestions.size() * rowHeight + 2, 0xF0101010);
		for (int i = 0; i < suggestions.size(); i++) {
			boolean hovered = suggestionAt(mouseX, mouseY) == i;
			graphics.drawString(font, "#" + suggestions.get(i).location(),
					boxX() + 3, listY + 2 + i * rowHeight,
					hovered ? 0xFFFF80 : 0xC0C0C0, false);
		}
		graphics.pose().popPose();
	}

	/** Suggestion rows, for hit-testing — the host must not click the GUI beneath the dropdown. */
	private int suggestionAt(double mouseX, double mouseY) {
		// An unfocused box draws no dropdown, so nothing in it can be hit.
		if (!box.isFocused()) {
			return -1;
		}
		double relX = mouseX - boxX();
		double relY = mouseY - y - HEIGHT - 2;
		// E.g. a mouse 25 pixels below the list's padding gives index 2.
		int index = (int) Math.floor(relY / 11.0);
		// Rows past the list's end, or an empty list, return -1.
		return relX >= 0 && relX < x + width - boxX() && relY >= 0 && index < suggestions.size() ? index : -1;
	}

	private boolean isOverMode(double mouseX, double mouseY) {
		return mouseX >= x && mouseX < x + MODE_WIDTH && mouseY >= y && mouseY < y + HEIGHT;
	}

	/** Covers the input, the mode label, and any open dropdown. */
	public boolean isOver(double mouseX, double mouseY) {
		// Includes the dropdown so the host does not pass clicks on it to the GUI beneath.
		return (mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + HEIGHT)
				|| suggestionAt(mouseX, mouseY) >= 0;
	}

	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (isOverMode(mouseX, mouseY) && button == 0) {
			setMode(!nameMode);
			// Resubmit any current text under the new mode.
			if (!box.getValue().isBlank()) {
				submitText();
			}
			Minecraft.getInstance().getSoundManager()
					.play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
			return true;
		}
		int suggestion = suggestionAt(mouseX, mouseY);
		if (suggestion >= 0) {
			// The responder submits this value, since showing is false; the stored id carries no
			// '#'.
			box.setValue(suggestions.get(suggestion).location().toString());
			box.setFocused(false);
			return true;
		}
		if (mouseX >= boxX() && mouseX < x + width && mouseY >= y && mouseY < y + HEIGHT) {
			box.setFocused(true);
			return true;
		}
		// A click elsewhere drops focus but returns false, leaving the click to the host.
		box.setFocused(false);
		return false;
	}

	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (!box.isFocused()) {
			return false;
		}
		// Enter accepts the query and drops focus.
		if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
			box.setFocused(false);
			return true;
		}
		// Escape is left for the screen to handle.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			return false;
		}
		box.keyPressed(keyCode, scanCode, modifiers);
		// Every other key is consumed while the box is focused.
		return true;
	}

	public boolean charTyped(char codePoint, int modifiers) {
		return box.isFocused() && box.charTyped(codePoint, modifiers);
	}

	/** Mode-toggle explanation while hovering it; the host draws tooltips after all widgets. */
	public List<Component> tooltip(double mouseX, double mouseY) {
		if (!isOverMode(mouseX, mouseY)) {
			return List.of();
		}
		String mode = nameMode ? "name" : "tag";
		return List.of(
				Component.translatable("gui.engineered_computation.program.mode." + mode)
						.withStyle(ChatFormatting.YELLOW),
				Component.translatable("gui.engineered_computation.program.mode." + mode + ".detail")
						.withStyle(ChatFormatting.GRAY),
				Component.translatable(nameMode
								? "gui.engineered_computation.program.mode.to_tag"
								: "gui.engineered_computation.program.mode.to_name")
						.withStyle(ChatFormatting.DARK_GRAY));
	}

	/**
	 * Tooltip lines for a slot: the bound item, tag or name, or an "empty" line when nothing is bound.
	 *
	 * <p>Helper lines are always shown, so the controls are visible before any use.
	 */
	public static List<Component> entryTooltip(ProgramEntry entry) {
		List<Component> lines = new ArrayList<>();
		if (entry.item().isPresent()) {
			lines.add(entry.item().get().value().getDescription());
		} else if (entry.tag().isPresent()) {
			TagKey<Item> key = entry.tag().get();
			lines.add(Component.literal("#" + key.location()).withStyle(ChatFormatting.AQUA));
			// A tag with no registry entry reports 0 matches.
			int count = BuiltInRegistries.ITEM.getTag(key).map(HolderSet::size).orElse(0);
			lines.add(Component.translatable("gui.engineered_computation.program.matches", count)
					.withStyle(ChatFormatting.GRAY));
		} else if (entry.name().isPresent()) {
			// A name has no item to show.
			lines.add(Component.translatable("tooltip.engineered_computation.filter.name", entry.name().get())
					.withStyle(ChatFormatting.GOLD));
		} else {
			lines.add(Component.translatable("gui.engineered_computation.program.empty").withStyle(ChatFormatting.GRAY));
		}
		for (String key : List.of("set_item", "select", "clear")) {
			lines.add(Component.translatable("gui.engineered_computation.program.help." + key)
					.withStyle(ChatFormatting.DARK_GRAY));
		}
		return lines;
	}
}
