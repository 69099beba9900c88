/*
 * Draws the editor for a programmable item held in one hand: a row of entry slots read from the
 * menu's program, the player's inventory, and a tag text field with a dropdown of matching item
 * tags. Mouse clicks and key presses turn into ProgramEditPayload messages carrying the menu's
 * container id, the selected index, an action and a text value. The screen never changes the
 * program locally; every frame rereads it from the held stack through the menu, so edits show up
 * once the server has applied them. The selected index is shared by selecting, sending and
 * drawing.
 */
package com.renvorio.engineeredcomputation.adapter;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.network.ECPayloads;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import org.lwjgl.glfw.GLFW;

public class ProgramFloppyScreen extends AbstractContainerScreen<ProgramFloppyMenu> {
    private static final int TAG_Y = 44;
    private static final int TAG_X = 32; // the label is drawn at 8

    /**
     * At most this many matching tags are listed in the dropdown.
     */
    private static final int SUGGESTIONS = 4;

    private EditBox tag;
    /**
     * Index that every sent edit targets; as a field it survives a re-init, so resizing the window
     * keeps the selection.
     */
    private int selected = 0;
    /**
     * Refilled by suggest on each text change, and empty while the query is blank.
     */
    private List<TagKey<Item>> suggestions = List.of();

    public ProgramFloppyScreen(ProgramFloppyMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        // Puts the inventory label 11 pixels above the first inventory row, at y 73.
        this.f_97731_ = ProgramFloppyMenu.INVENTORY_Y - 11;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The box sits 2 pixels inside the frame drawn by the background; its width is 176 - 32 -
        // 12 = 132.
        this.tag = new EditBox(this.f_96547_, this.f_97735_ + TAG_X + 2, this.f_97736_ + TAG_Y + 2,
                this.f_97726_ - TAG_X - 12, 10, Component.m_237115_("gui.engineered_computation.program.tag"));
        // No border of its own, since the background draws the frame.
        this.tag.m_94182_(false);
        this.tag.m_94199_(128);
        this.tag.m_94202_(0xFFFFFF);
        this.tag.m_257771_(Component.m_237115_("gui.engineered_computation.program.tag.hint").m_130940_(ChatFormatting.GRAY));
        // Every text change recomputes the dropdown.
        this.tag.m_94151_(this::suggest);
        this.m_142416_(this.tag);
        // Must run after the field exists, since select writes into it.
        this.select(this.selected);
    }

    /** Selects an entry and shows its tag in the text field. */
    private void select(int index) {
        this.selected = index;
        // Shows the tag id without a leading '#', or nothing when the entry holds an item or is
        // empty.
        this.tag.m_94144_(this.f_97732_.program().get(index).tag()
                .map(key -> key.f_203868_().toString()).orElse(""));
    }

    private void suggest(String text) {
        // Trims and drops one leading '#', like the menu's SET_TAG handling, then lowercases, so
        // "#Minecraft:Logs " becomes "minecraft:logs".
        var query = text.trim().replaceFirst("^#", "").toLowerCase(Locale.ROOT);
        // Substring match over the full ids of every item tag, sorted alphabetically, keeping the
        // first four.
        this.suggestions = query.isEmpty() ? List.of() : BuiltInRegistries.f_257033_.m_203613_()
                .filter(key -> key.f_203868_().toString().contains(query))
                .sorted((a, b) -> a.f_203868_().toString().compareTo(b.f_203868_().toString()))
                .limit(SUGGESTIONS)
                .toList();
    }

    private void send(ProgramEditPayload.Action action, String value) {
        // The container id lets the receiver match this edit to the open menu.
        ECPayloads.sendToServer(new ProgramEditPayload(this.f_97732_.f_38840_, this.selected, action, value));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, delta);
        // Drawn after the slots and items so the dropdown covers them.
        this.renderSuggestions(graphics, mouseX, mouseY);
        int entry = this.entryAt(mouseX, mouseY);
        // The entry tooltip is shown only with an empty cursor; otherwise the usual slot tooltips
        // apply.
        if (entry >= 0 && this.f_97732_.m_142621_().m_41619_()) {
            graphics.m_280666_(this.f_96547_, this.entryTooltip(this.f_97732_.program().get(entry)), mouseX, mouseY);
        } else {
            this.m_280072_(graphics, mouseX, mouseY);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float delta, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;

        ECGui.panel(graphics, x, y, this.f_97726_, this.f_97727_);

        // Inactive slots, such as the offhand slot moved off-screen, get no frame; the frame
        // starts 1 pixel before the slot's item position.
        for (var slot : this.f_97732_.f_38839_) {
            if (slot.m_6659_()) ECGui.slot(graphics, x + slot.f_40220_ - 1, y + slot.f_40221_ - 1);
        }

        // Entries, from the floppy item.
        var program = this.f_97732_.program();
        // Entries run left to right 18 pixels apart, so entry 2 starts at x + 8 + 36 = x + 44.
        for (int i = 0; i < this.f_97732_.size(); i++) {
            int entryX = x + ProgramFloppyMenu.ENTRIES_X + i * 18;
            int entryY = y + ProgramFloppyMenu.ENTRIES_Y;
            ECGui.slot(graphics, entryX, entryY);

            var shown = ECGui.entryIcon(program.get(i));
            graphics.m_280480_(shown, entryX + 1, entryY + 1);
            if (program.get(i).tag().isPresent()) {
                // A cyan '#' in the corner marks a tag entry.
                graphics.m_280056_(this.f_96547_, "#", entryX + 12, entryY + 10, 0x55ffff, true);
            }
            if (i == this.selected) graphics.m_280637_(entryX, entryY, 18, 18, 0xFFFFFFFF);
            if (i == this.entryAt(mouseX, mouseY)) {
                graphics.m_280509_(entryX + 1, entryY + 1, entryX + 17, entryY + 17, 0x80ffffff);
            }
        }

        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.engineered_computation.program.tag"),
                x + 8, y + TAG_Y + 2, 0x404040, false);
        // A grey rectangle with a black one 1 pixel inside it forms the text field's frame.
        graphics.m_280509_(x + TAG_X, y + TAG_Y, x + this.f_97726_ - 8, y + TAG_Y + 13, 0xFFA0A0A0);
        graphics.m_280509_(x + TAG_X + 1, y + TAG_Y + 1, x + this.f_97726_ - 9, y + TAG_Y + 12, 0xFF000000);
        // The text turns red when it names no existing item tag; empty text counts as valid.
        this.tag.m_94202_(tagExists(this.tag.m_94155_()) ? 0xFFFFFF : 0xFF7060);
    }

    private static boolean tagExists(String text) {
        var id = text.trim().replaceFirst("^#", "");
        // Exact comparison with no lowercasing, so "minecraft:log" does not match
        // "minecraft:logs".
        return id.isEmpty() || BuiltInRegistries.f_257033_.m_203613_().anyMatch(key -> key.f_203868_().toString().equals(id));
    }

    private List<Component> entryTooltip(ProgramEntry entry) {
        var lines = new ArrayList<Component>();
        if (entry.item().isPresent()) {
            lines.add(entry.item().get().m_203334_().m_41466_());
        } else if (entry.tag().isPresent()) {
            var key = entry.tag().get();
            lines.add(Component.m_237113_("#" + key.f_203868_()).m_130940_(ChatFormatting.AQUA));
            // Number of items in the tag, as the registry currently binds it.
            int count = BuiltInRegistries.f_257033_.m_203431_(key).map(HolderSet::m_203632_).orElse(0); // 0 for unknown tags
            lines.add(Component.m_237110_("gui.engineered_computation.program.matches", count)
                    .m_130940_(ChatFormatting.GRAY));
        } else {
            lines.add(Component.m_237115_("gui.engineered_computation.program.empty").m_130940_(ChatFormatting.GRAY));
        }

        for (var key : List.of("set_item", "select", "clear")) {
            lines.add(Component.m_237115_("gui.engineered_computation.program.help." + key)
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    private void renderSuggestions(GuiGraphics graphics, int mouseX, int mouseY) {
        // The dropdown shows only while the field is focused and has matches.
        if (!this.tag.m_93696_() || this.suggestions.isEmpty()) return;
        int x = this.f_97735_ + TAG_X;
        int y = this.f_97736_ + TAG_Y + 13;
        int width = this.f_97726_ - TAG_X - 8;

        // Rendered above the inventory labels and slots.
        graphics.m_280168_().m_85836_();
        // Moves 400 forward in depth so the dropdown draws over slot items below it.
        graphics.m_280168_().m_252880_(0, 0, 400);
        // Each row is 11 pixels high plus 2 of padding, so four matches make a box 46 pixels tall.
        graphics.m_280509_(x, y, x + width, y + this.suggestions.size() * 11 + 2, 0xF0101010);
        for (int i = 0; i < this.suggestions.size(); i++) {
            boolean hovered = this.suggestionAt(mouseX, mouseY) == i;
            graphics.m_280056_(this.f_96547_, "#" + this.suggestions.get(i).f_203868_(), x + 3, y + 2 + i * 11,
                    hovered ? 0xffff80 : 0xc0c0c0, false);
        }
        graphics.m_280168_().m_85849_();
    }

    /** Which suggestion is at a screen position, -1 when the dropdown is not shown. */
    private int suggestionAt(double mouseX, double mouseY) {
        if (!this.tag.m_93696_()) return -1;
        double relX = mouseX - this.f_97735_ - TAG_X;
        // Skips the 13-pixel field box and the 2-pixel padding used when rendering; a cursor 20
        // pixels below the field's bottom gives relY 18 and index 1.
        double relY = mouseY - this.f_97736_ - TAG_Y - 13 - 2;
        int index = (int) Math.floor(relY / 11);
        // Checks relY >= 0 so a point just above the list, where floor gives -1, is rejected.
        return relX >= 0 && relX < this.f_97726_ - TAG_X - 8
                && relY >= 0 && index < this.suggestions.size() ? index : -1;
    }

    /** The screen area of the entry at the given index. */
    public Rect2i entryArea(int index) {
        // Uses the same 18-pixel layout as the background drawing and entryAt.
        return new Rect2i(this.f_97735_ + ProgramFloppyMenu.ENTRIES_X + index * 18, this.f_97736_ + ProgramFloppyMenu.ENTRIES_Y, 18, 18);
    }

    private int entryAt(double mouseX, double mouseY) {
        double relX = mouseX - this.f_97735_ - ProgramFloppyMenu.ENTRIES_X;
        double relY = mouseY - this.f_97736_ - ProgramFloppyMenu.ENTRIES_Y;
        // With 4 entries, relX must stay below 72; relX 40 gives entry 2.
        if (relX < 0 || relY < 0 || relY >= 18 || relX >= this.f_97732_.size() * 18) return -1;
        return (int) (relX / 18);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Checked first because the dropdown reaches down over the inventory slots, and a click on
        // it must not fall through to them.
        int suggestion = this.suggestionAt(mouseX, mouseY);
        if (suggestion >= 0) {
            this.tag.m_94144_(this.suggestions.get(suggestion).f_203868_().toString());
            // Choosing a suggestion commits at once and ends editing.
            this.send(ProgramEditPayload.Action.SET_TAG, this.tag.m_94155_());
            this.tag.m_93692_(false);
            return true;
        }

        int entry = this.entryAt(mouseX, mouseY);
        if (entry >= 0) {
            // Set before sending so the edit goes to the clicked entry.
            this.selected = entry;
            if (button == 1) { // right: empty the entry
                this.send(ProgramEditPayload.Action.CLEAR, "");
                this.tag.m_94144_("");
            } else if (!this.f_97732_.m_142621_().m_41619_()) {
                // Sends no item text; the menu's edit uses the carried stack when its item is
                // empty.
                this.send(ProgramEditPayload.Action.SET_ITEM, ""); // holding something: set the item
                this.tag.m_94144_("");
            } else { // empty handed: show the entry's tag for editing
                this.select(entry);
                // Gives the field keyboard focus so typing edits this entry's tag.
                this.m_7522_(this.tag);
                this.tag.m_93692_(true);
            }
            return true;
        }
        if (!this.tag.m_5953_(mouseX, mouseY)) {
            // Unfocusing also hides the dropdown.
            this.tag.m_93692_(false); // drop focus and let the click reach the menu
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (this.tag.m_93696_()) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                // Blank text sends nothing, so clearing an entry takes a right-click.
                if (!this.tag.m_94155_().isBlank()) this.send(ProgramEditPayload.Action.SET_TAG, this.tag.m_94155_());
                this.tag.m_93692_(false);
                return true;
            }
            // Every other key is consumed by the field, so typing a letter such as the inventory
            // key does not close the screen.
            if (keyCode != GLFW.GLFW_KEY_ESCAPE) { // escape closes the screen, not the field
                this.tag.m_7933_(keyCode, scanCode, modifiers);
                return true;
            }
        }
        // Reached when the field is unfocused or Escape is pressed.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
