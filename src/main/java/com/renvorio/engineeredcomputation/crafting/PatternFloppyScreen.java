package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.network.ECPayloads;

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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * GUI for the pattern floppy: a 3x3 grid of input slots, the output slots
 * beside it, the mode toggle, a clear-all button and a tag editor, with the
 * gesture help on every slot tooltip.
 *
 * <p>Amounts are set with left/right clicks (±1, shift for ±10) or the
 * scroll wheel. DIRECT mode shows a single result slot and no tag editor.
 */
public class PatternFloppyScreen extends AbstractContainerScreen<PatternFloppyMenu> {

    private static final int MODE_X = 120, MODE_Y = 4;
    private static final int MODE_WIDTH = 48;
    private static final int BUTTON_HEIGHT = 11;

    private static final int CLEAR_X = 14;
    private static final int CLEAR_SIZE = 11;
    private static final String[] CLEAR_ICON = {
            "#...#", ".#.#.", "..#..", ".#.#.", "#...#"
    };

    // Left edge of the tag field.
    private static final int TAG_X = 32;

    /** The most tag suggestions shown at once. */
    private static final int SUGGESTIONS = 4;

    private EditBox tag;
    /** The buffer slot whose tag {@link #tag} edits, -1 when no slot is chosen. */
    private int selected = -1;
    /** The open picks ({@link #suggest} fills them); at most
     *  {@link #SUGGESTIONS}, a click lands on what its row shows. */
    private List<TagKey<Item>> suggestions = List.of();

    /** Slots already touched by the current drag, so each is set once. */
    private final Set<Integer> dragged = new HashSet<>();
    /**
     * Set on a press made while holding a stack, and cleared on release. Until then, drags over
     * slots keep setting amounts.
     */
    private boolean dragging;
    /**
     * 0 for a left press and 1 for a right press. Every slot a drag touches is sent this same
     * amount.
     */
    private int dragAmount;

    public PatternFloppyScreen(PatternFloppyMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97726_ = 176;
        f_97727_ = 192;
        f_97731_ = 99;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The field sits 2 pixels inside the frame drawn at TAG_X, 78. With the 176-pixel panel
        // its width is 176 - 32 - 12 = 132, which ends it inside the frame's right edge at panel
        // width minus 9.
        tag = new EditBox(f_96547_, f_97735_ + TAG_X + 2, f_97736_ + PatternFloppyMenu.TAG_Y + 2, f_97726_ - TAG_X - 12, 10,
                Component.m_237115_("gui.engineered_computation.program.tag"));
        tag.m_94182_(false);
        // Tag ids longer than 128 characters cannot be typed.
        tag.m_94199_(128);
        tag.m_94202_(0xFFFFFF);
        tag.m_257771_(Component.m_237115_("gui.engineered_computation.pattern.tag.hint").m_130940_(ChatFormatting.GRAY));
        // Every edit refreshes the suggestion list, so the picks always follow the current text.
        tag.m_94151_(this::suggest);
        m_142416_(tag);
    }

    private boolean isDirect() {
        return f_97732_.pattern().mode() == Pattern.Mode.DIRECT;
    }

    private void send(PatternEditPayload.Action action, int slot, int amount) {
        ECPayloads.sendToServer(new PatternEditPayload(f_97732_.f_38840_, action, slot, amount));
    }

    /** Selects a buffer slot for tagging and loads its current tag into the
     *  editor, so re-picking edits instead of overwriting. */
    private void select(int slot) {
        selected = slot;
        // A slot with no tag loads empty text.
        tag.m_94144_(tagOf(f_97732_.pattern(), slot).map(t -> t.f_203868_().toString()).orElse(""));
        m_7522_(tag);
        tag.m_93692_(true);
    }

    /** Opens picks for a typed fragment (a leading # is forgiven, so typing an
     *  id still works); empty text means no picks. */
    private void suggest(String text) {
        // Only one leading # is dropped, after trimming. Lowercasing makes the match case-blind:
        // "#Minecraft:Log" searches for "minecraft:log".
        String query = text.trim().replaceFirst("^#", "").toLowerCase(Locale.ROOT);
        // Every item tag is scanned on each keystroke. Sorting before the limit makes the same
        // text always give the same first four ids, alphabetically.
        suggestions = query.isEmpty() ? List.of()
                : BuiltInRegistries.f_257033_.m_203613_()
                .filter(key -> key.f_203868_().toString().contains(query))
                .sorted(Comparator.comparing(key -> key.f_203868_().toString()))
                .limit(SUGGESTIONS).toList();
    }

    /** Commits the editor text to the selected slot: the id goes to the
     *  server as typed; blank text sends nothing. */
    private void applyTag() {
        // The text is sent as typed, leading # and all. An unknown id is only shown in red, never
        // blocked. Focus drops even when nothing is sent.
        if (selected >= 0 && !tag.m_94155_().isBlank()) {
            ECPayloads.sendToServer(new PatternEditPayload(f_97732_.f_38840_,
                    PatternEditPayload.Action.SET_TAG, selected, 0, tag.m_94155_()));
        }
        tag.m_93692_(false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Visibility and the selection follow the mode on every frame, because the mode can change
        // between frames.
        tag.f_93624_ = !isDirect();
        if (isDirect()) {
            selected = -1; // the single slot has no pick to tag
        }
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderSuggestions(graphics, mouseX, mouseY);

        // Only one tooltip shows, checked in order: slot, mode button, clear button, then the
        // default.
        int slot = slotAt(mouseX, mouseY);
        // The slot tooltip shows only with an empty cursor.
        if (slot >= 0 && f_97732_.m_142621_().m_41619_()) {
            graphics.m_280666_(f_96547_, slotTooltip(slot), mouseX, mouseY);
        } else if (isOver(mouseX, mouseY, MODE_X, MODE_Y, MODE_WIDTH, BUTTON_HEIGHT)) {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237115_("gui.engineered_computation.pattern." + mode())
                            .m_130940_(ChatFormatting.YELLOW),
                    Component.m_237115_("gui.engineered_computation.pattern." + mode() + ".detail")
                            .m_130940_(ChatFormatting.GRAY),
                    Component.m_237115_("gui.engineered_computation.pattern.switch")
                            .m_130940_(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
        } else if (isOver(mouseX, mouseY, CLEAR_X, clearY(), CLEAR_SIZE, CLEAR_SIZE)) {
            graphics.m_280666_(f_96547_,
                    List.of(Component.m_237115_("gui.engineered_computation.pattern.clear")),
                    mouseX, mouseY);
        } else {
            m_280072_(graphics, mouseX, mouseY);
        }
    }

    private String mode() {
        return f_97732_.pattern().mode().m_7912_();
    }

    /** Top edge of the clear button. */
    private static int clearY() {
        return 20;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;
        ECGui.panel(graphics, x, y, f_97726_, f_97727_);

        // Cells for the menu's real slots.
        for (Slot slot : f_97732_.f_38839_) {
            // Only active menu slots get a cell drawn.
            if (slot.m_6659_()) {
                ECGui.slot(graphics, x + slot.f_40220_ - 1, y + slot.f_40221_ - 1);
            }
        }

        Pattern pattern = f_97732_.pattern();
        int hovered = slotAt(mouseX, mouseY);
        // Indices 0 to 8 are the buffer and 9 onward are results. Only one result shows in DIRECT.
        for (int slot = 0; slot < Pattern.INPUTS + outputsShown(); slot++) {
            int sx = x + slotX(slot), sy = y + slotY(slot);
            ECGui.slot(graphics, sx, sy);
            ItemStack shown = shown(pattern, slot);
            graphics.m_280480_(shown, sx + 1, sy + 1);
            graphics.m_280370_(f_96547_, shown, sx + 1, sy + 1);
            if (tagOf(pattern, slot).isPresent()) {
                ECGui.tagBadge(graphics, f_96547_, sx + 1, sy + 1);
                if (slot < Pattern.INPUTS && pattern.warnsAt(slot)) {
                    // Lifting by 200 draws the mark over the item rendered in the same cell.
                    graphics.m_280168_().m_85836_();
                    graphics.m_280168_().m_252880_(0, 0, 200);
                    graphics.m_280056_(f_96547_, "!", sx + 13, sy + 1, 0xFF5A4A, true);
                    graphics.m_280168_().m_85849_();
                }
            }
            if (slot == selected) {
                // A gold outline marks the slot the tag field edits.
                graphics.m_280637_(sx, sy, 18, 18, 0xFFFFD24A);
            }
            if (slot == hovered) {
                graphics.m_280509_(sx + 1, sy + 1, sx + 17, sy + 17, 0x80FFFFFF);
            }
        }

        if (!isDirect()) {
            // The tag field with its label; the suggestions open beneath it.
            graphics.m_280614_(f_96547_, Component.m_237115_("gui.engineered_computation.program.tag"),
                    x + TAG_X - 24, y + PatternFloppyMenu.TAG_Y + 2, 0x404040, false);
            graphics.m_280509_(x + TAG_X, y + PatternFloppyMenu.TAG_Y, x + f_97726_ - 8, y + PatternFloppyMenu.TAG_Y + 13, 0xFFA0A0A0);
            graphics.m_280509_(x + TAG_X + 1, y + PatternFloppyMenu.TAG_Y + 1, x + f_97726_ - 9, y + PatternFloppyMenu.TAG_Y + 12, 0xFF000000);
            // Red marks an unknown tag id.
            tag.m_94202_(tagExists(tag.m_94155_()) ? 0xFFFFFF : 0xFF7060);
        }

        // The arrow from the inputs to the outputs.
        int ax = x + 30 + 54 + 8, ay = y + 20 + 27;
        // The shaft starts 8 pixels right of the grid (30 + 54) at the grid's middle height (20 +
        // 27). It is 12 pixels long and 4 high.
        graphics.m_280509_(ax, ay - 2, ax + 12, ay + 2, 0xFF8B8B8B);
        for (int i = 0; i < 6; i++) {
            // The head is six 1-pixel columns, from 12 pixels tall (i = 0) down to 2 (i = 5).
            graphics.m_280509_(ax + 12 + i, ay - 6 + i, ax + 13 + i, ay + 6 - i, 0xFF8B8B8B);
        }

        // DIRECT with inputs but no result means no recipe matches.
        if (isDirect() && pattern.output(0).m_41619_() && !pattern.isEmpty()) {
            // The message sits under the result column, one row below the grid's bottom (20 + 54).
            graphics.m_280614_(f_96547_, Component.m_237115_("gui.engineered_computation.pattern.no_recipe"),
                    x + slotX(Pattern.INPUTS) - 8, y + 20 + 54 + 3, 0xFF7060, false);
        }

        // The mode toggle, its short name centered on it.
        ECGui.button(graphics, x + MODE_X, y + MODE_Y, MODE_WIDTH, BUTTON_HEIGHT,
                isOver(mouseX, mouseY, MODE_X, MODE_Y, MODE_WIDTH, BUTTON_HEIGHT));
        graphics.m_280653_(f_96547_, Component.m_237115_("gui.engineered_computation.pattern." + mode() + ".short"),
                x + MODE_X + MODE_WIDTH / 2 + 1, y + MODE_Y + 2, isDirect() ? 0x8CC8FF : 0xFFB050);

        // The clear-all button.
        ECGui.button(graphics, x + CLEAR_X, y + clearY(), CLEAR_SIZE, CLEAR_SIZE,
                isOver(mouseX, mouseY, CLEAR_X, clearY(), CLEAR_SIZE, CLEAR_SIZE));
        ECGui.icon(graphics, x + CLEAR_X + 3, y + clearY() + 3, CLEAR_ICON, 0xFFFFFFFF);
    }

    private static Optional<TagKey<Item>> tagOf(Pattern pattern, int slot) {
        // Result slots are numbered from 9, so slot 10 is result 1.
        return slot < Pattern.INPUTS ? pattern.inputTag(slot) : pattern.outputTag(slot - Pattern.INPUTS);
    }

    /** The stack a slot shows: while a tag is set, its members in turn, one
     *  per second. */
    private static ItemStack shown(Pattern pattern, int slot) {
        ItemStack base = slot < Pattern.INPUTS ? pattern.input(slot) : pattern.output(slot - Pattern.INPUTS);
        Optional<TagKey<Item>> tag = tagOf(pattern, slot);
        if (tag.isEmpty()) return base;
        List<Item> members = Pattern.itemsOf(tag.get());
        // The count always comes from the stored stack. With 3 members at 7,500 ms the index is 7
        // % 3 = 1. A tag with no members shows the stored stack.
        return members.isEmpty() ? base
                : new ItemStack(members.get((int) ((Util.m_137550_() / 1000) % members.size())), base.m_41613_());
    }

    /** Whether the text names a known item tag; empty text counts as valid. */
    private static boolean tagExists(String text) {
        // Unlike the suggestions, this match is exact and case-sensitive after trimming and
        // dropping one #.
        String id = text.trim().replaceFirst("^#", "");
        return id.isEmpty()
                || BuiltInRegistries.f_257033_.m_203613_().anyMatch(key -> key.f_203868_().toString().equals(id));
    }

    private void renderSuggestions(GuiGraphics graphics, int mouseX, int mouseY) {
        // The list draws only while the field has focus, matching suggestionAt.
        if (!tag.m_93696_() || suggestions.isEmpty()) return;
        // The list opens right under the 13-pixel frame.
        int x = f_97735_ + TAG_X, y = f_97736_ + PatternFloppyMenu.TAG_Y + 13;
        int width = f_97726_ - TAG_X - 8;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0, 0, 400); // the buffer slots are items too
        // Each row is 11 pixels high, plus 2 pixels of padding: four picks take 46 pixels.
        graphics.m_280509_(x, y, x + width, y + suggestions.size() * 11 + 2, 0xF0101010);
        for (int i = 0; i < suggestions.size(); i++) {
            graphics.m_280056_(f_96547_, "#" + suggestions.get(i).f_203868_(), x + 3, y + 2 + i * 11,
                    suggestionAt(mouseX, mouseY) == i ? 0xFFFF80 : 0xC0C0C0, false);
        }
        graphics.m_280168_().m_85849_();
    }

    /** The suggestion row under the cursor, -1 when none. */
    private int suggestionAt(double mouseX, double mouseY) {
        if (!tag.m_93696_()) return -1;
        // The 2 subtracted is the list's top padding. The x range matches the drawn width.
        double x = mouseX - f_97735_ - TAG_X, y = mouseY - f_97736_ - PatternFloppyMenu.TAG_Y - 13 - 2;
        // At 24 pixels below the list's top, y is 22 and the row is 2.
        int row = (int) Math.floor(y / 11);
        return x >= 0 && x < f_97726_ - TAG_X - 8 && y >= 0 && row < suggestions.size() ? row : -1;
    }

    private int outputsShown() {
        return isDirect() ? 1 : Pattern.OUTPUTS;
    }

    /** The screen area of a slot that can be set directly; empty for slots
     *  not shown and for the result slot in DIRECT. */
    public Optional<Rect2i> settableSlotArea(int slot) {
        // Out-of-range indices also return empty, so callers may pass any int.
        if (slot < 0 || slot >= Pattern.INPUTS + outputsShown() || (slot >= Pattern.INPUTS && isDirect())) return Optional.empty();
        return Optional.of(new Rect2i(f_97735_ + slotX(slot), f_97736_ + slotY(slot), 18, 18));
    }

    /** Buffer on the left, results on the right. DIRECT puts its one result
     *  slot level with the arrow. */
    private int slotX(int slot) {
        // The grid is 3 wide with 18-pixel cells. Slot 4 is at (48, 38).
        if (slot < Pattern.INPUTS) return PatternFloppyMenu.INPUTS_X + slot % 3 * 18;
        return PatternFloppyMenu.OUTPUTS_X;
    }

    private int slotY(int slot) {
        if (slot < Pattern.INPUTS) return PatternFloppyMenu.INPUTS_Y + slot / 3 * 18;
        // Results 9, 10 and 11 stack at y 20, 38 and 56. The single DIRECT result is at 38,
        // centred on the arrow at 47.
        return isDirect() ? 38 : PatternFloppyMenu.OUTPUTS_Y + (slot - Pattern.INPUTS) * 18;
    }

    private int slotAt(double mouseX, double mouseY) {
        for (int slot = 0; slot < Pattern.INPUTS + outputsShown(); slot++) {
            // Cells do not overlap, so the first hit is the only hit.
            if (isOver(mouseX, mouseY, slotX(slot), slotY(slot), 18, 18)) return slot;
        }
        return -1;
    }

    private boolean isOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Coordinates are relative to the panel. The right and bottom edges are exclusive.
        double px = mouseX - f_97735_, py = mouseY - f_97736_;
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    private List<Component> slotTooltip(int slot) {
        Pattern pattern = f_97732_.pattern();
        boolean output = slot >= Pattern.INPUTS;
        ItemStack stack = output ? pattern.output(slot - Pattern.INPUTS) : pattern.input(slot);
        List<Component> lines = new ArrayList<>();
        Optional<TagKey<Item>> tag = tagOf(pattern, slot);
        if (tag.isPresent()) {
            lines.add(Component.m_237113_(stack.m_41613_() + " x #" + tag.get().f_203868_())
                    .m_130940_(ChatFormatting.AQUA));
            lines.add(Component.m_237110_("gui.engineered_computation.program.matches",
                    Pattern.itemsOf(tag.get()).size()).m_130940_(ChatFormatting.GRAY));
            if (!output && pattern.warnsAt(slot)) {
                lines.add(Component.m_237110_("gui.engineered_computation.pattern.tag.warning",
                        Pattern.TAG_WARNING_SIZE).m_130940_(ChatFormatting.RED));
            }
        } else if (!stack.m_41619_()) {
            lines.addAll(m_280553_(stack));
        } else {
            lines.add(Component.m_237115_("gui.engineered_computation.program.empty")
                    .m_130940_(ChatFormatting.GRAY));
        }
        // The gestures this slot takes.
        List<String> help = isDirect()
                ? (output ? List.of("crafted") : List.of("set", "clear"))
                : List.of("set", "more", "less", "tag");
        // Each gesture key is looked up under the help prefix, in the order listed.
        for (String line : help) {
            lines.add(Component.m_237115_("gui.engineered_computation.pattern.help." + line)
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A pick is chosen by clicking what it shows, at that row's height.
        int chosen = suggestionAt(mouseX, mouseY);
        // Picks are checked first because the list is drawn over the slots. A click on a pick must
        // not reach the slot beneath.
        if (chosen >= 0) {
            tag.m_94144_(suggestions.get(chosen).f_203868_().toString());
            applyTag();
            return true;
        }
        // The mode and clear buttons take only the left button, and each click plays the button
        // sound.
        if (button == 0 && isOver(mouseX, mouseY, MODE_X, MODE_Y, MODE_WIDTH, BUTTON_HEIGHT)) {
            return click(PatternEditPayload.Action.TOGGLE_MODE, 0, 0);
        }
        if (button == 0 && isOver(mouseX, mouseY, CLEAR_X, clearY(), CLEAR_SIZE, CLEAR_SIZE)) {
            return click(PatternEditPayload.Action.CLEAR_ALL, 0, 0);
        }
        int slot = slotAt(mouseX, mouseY);
        if (slot >= 0) {
            // Holding Shift makes each click step by 10.
            int step = m_96638_() ? 10 : 1;
            boolean left = button == 0;
            // The drag set starts empty on every press, so a new drag may set slots touched by the
            // last one.
            if (!f_97732_.m_142621_().m_41619_()) {
                // A held stack sets slots, by click or by drag.
                dragging = true;
                dragged.clear();
                dragAmount = left ? 0 : 1;
                setAt(slot);
            } else if (isDirect()) {
                // In DIRECT, left clicks on a slot do nothing but are still consumed.
                if (!left) send(PatternEditPayload.Action.CLEAR, slot, 0);
            } else if (left && (m_96637_() || shown(f_97732_.pattern(), slot).m_41619_())) {
                // Ctrl-click, or a click on an empty slot, opens the tag editor
                // for it.
                select(slot);
            } else {
                // A tagged slot with members never counts as empty, so a left click on it raises
                // the amount rather than opening the editor.
                send(PatternEditPayload.Action.ADJUST, slot, left ? step : -step);
            }
            return true;
        }
        // A click beside the field unfocuses it.
        if (!tag.m_5953_(mouseX, mouseY)) tag.m_93692_(false);
        // Clicks outside the slots and buttons fall through to the menu's own handling.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The focused field takes every key but Escape; Enter applies the tag.
        if (tag.m_93696_()) {
            // 257 and 335 are the GLFW codes for Enter and keypad Enter.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { // Enter
                applyTag();
                return true;
            }
            // Escape (256) falls through to the screen even while typing.
            if (keyCode != GLFW.GLFW_KEY_ESCAPE) { // Escape
                // Consuming every other key keeps typed letters from reaching the screen's own key
                // handling.
                tag.m_7933_(keyCode, scanCode, modifiers);
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            int slot = slotAt(mouseX, mouseY);
            // Dragging stops setting once the cursor is empty. The drag itself still swallows
            // movement until release.
            if (slot >= 0 && !f_97732_.m_142621_().m_41619_()) {
                setAt(slot);
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (dragging) {
            // The release that ends a drag is consumed here and not passed on.
            dragging = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    private void setAt(int slot) {
        // Add returns false for a slot already set in this drag, so each slot is sent once.
        if (dragged.add(slot)) {
            send(PatternEditPayload.Action.SET, slot, dragAmount);
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        int slot = slotAt(mouseX, mouseY);
        // Scrolling over a slot adjusts its amount, except in DIRECT.
        if (slot >= 0 && !isDirect() && scrollY != 0) {
            // Only the sign counts, so a scroll of 2.0 still steps by 1, or by 10 with Shift.
            int delta = (int) Math.signum(scrollY) * (m_96638_() ? 10 : 1);
            send(PatternEditPayload.Action.ADJUST, slot, delta);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    private boolean click(PatternEditPayload.Action action, int slot, int amount) {
        send(action, slot, amount);
        f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
        return true;
    }
}
