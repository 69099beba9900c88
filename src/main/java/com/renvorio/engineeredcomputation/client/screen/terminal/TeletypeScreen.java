/*
 * Builds a terminal screen around a request slip: the grid shows stored entries and, unless the
 * toggle hides them, locked items appended as separate entry objects kept in an identity set, so
 * that rendering, tooltips, sorting and taking can treat them apart. The card filter and locked
 * toggle the view was built with are recorded in collectEntries, and viewChanged compares them
 * with the menu to trigger a rebuild. Clicks on slip lines, the send button and the corner toggle
 * become numbered button presses, and scrolling over the outlet label sends ids 3 or 4. Two
 * overlays take input first: an open outlet picker consumes every click, character, scroll and
 * key, while the card editor consumes only what it reports handling.
 */
package com.renvorio.engineeredcomputation.client.screen.terminal;

import com.renvorio.engineeredcomputation.catalogue.RequestSlip;
import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.client.gui.GuiIcon;
import com.renvorio.engineeredcomputation.program.ProgramEntry;
import com.renvorio.engineeredcomputation.registration.ECCatalogue;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.terminal.ItemSearch;
import com.renvorio.engineeredcomputation.terminal.TerminalStats;
import com.renvorio.engineeredcomputation.terminal.teletype.TeletypeMenu;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The Teletype's screen: a terminal view that fills a request slip and sends it to the
 * chosen outlet, with an optional filter card and locked items shown as ghost entries.
 */
public class TeletypeScreen extends TerminalScreen<TeletypeMenu> {

    /**
     * Used both as the slip row height and as the horizontal pitch of its nine cells, so the slip
     * spans 9 * 18 = 162 px and slipLineAt divides the x offset by it.
     */
    private static final int SLIP_HEIGHT = 18;
    /**
     * Overlay for entries that are already on the slip.
     */
    private static final int SLIPPED_FADE = 0x608B8B8B;

    /**
     * Count colour for entries that are on the slip.
     */
    private static final int SLIPPED_COUNT = 0xFF6A5A;

    /**
     * Count colour for locked entries.
     */
    private static final int LOCKED_COUNT = 0xB0B0B0;

    /**
     * Entries added for locked items in the current view, compared by identity.
     */
    private final Set<Entry<ItemKey, Long>> lockedEntries = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Card filter the current view was built with.
     */
    private ProgramEntry seenFilter = ProgramEntry.EMPTY;

    /**
     * Locked-items toggle the current view was built with.
     */
    private boolean seenHidesLocked;

    /**
     * While non-null it receives all clicks, typed characters, scrolls and keys and covers the
     * whole grid; renderPopups drops it once it reports closed.
     */
    @Nullable
    private OutletPicker outletPicker;

    /**
     * Overlay for editing the filter card in the card slot.
     */
    @Nullable
    private CardEditor cardEditor;

    public TeletypeScreen(TeletypeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void containerTick() {
        // The editor is ticked before the base tick and cleared once closed, so later input,
        // tooltips and extraAreas stop routing to it.
        if (cardEditor != null) {
            cardEditor.tick();
            if (cardEditor.isClosed()) {
                cardEditor = null;
            }
        }
        super.containerTick();
    }

    @Override
    protected boolean viewChanged() {
        // Adds the card filter and locked toggle to the base check; the seen values compared here
        // are only updated in collectEntries, so any change forces exactly one rebuild.
        return super.viewChanged()
                || !menu.cardFilter().equals(seenFilter)
                || menu.hidesLocked() != seenHidesLocked;
    }

    @Override
    protected void collectEntries(List<Entry<ItemKey, Long>> view, String query) {
        // Recorded before anything is filtered, because shows reads seenFilter rather than the
        // menu and the locked loop below calls shows.
        seenFilter = menu.cardFilter();
        seenHidesLocked = menu.hidesLocked();
        super.collectEntries(view, query);

        // Locked items are appended unless hidden, filtered by the same query and card.
        lockedEntries.clear();
        // The set is cleared before this return, so with locked items hidden no entry in the view
        // counts as locked.
        if (seenHidesLocked) return;
        for (Entry<ItemKey, Long> held : menu.getClientLocked().entrySet()) {
            if (matches(held.getKey(), query) && shows(held.getKey())) {
                // A fresh entry is made per locked item because SimpleImmutableEntry equality
                // compares key and value; the identity set can then tell it apart from a normal
                // entry with the same key and count.
                Entry<ItemKey, Long> entry = new SimpleImmutableEntry<>(held.getKey(), held.getValue());
                view.add(entry);
                lockedEntries.add(entry);
            }
        }
    }

    @Override
    protected boolean shows(ItemKey key) {
        // An empty card shows everything; a named card is applied as a search query on its
        // normalised name, and otherwise the card matches against the key's display stack.
        if (seenFilter.isEmpty()) return true;
        return seenFilter.name()
                .map(name -> matches(key, ItemSearch.normalise(name)))
                .orElseGet(() -> seenFilter.matches(key.displayStack()));
    }

    @Override
    protected int sortGroup(Entry<ItemKey, Long> entry) {
        // Group 1 for locked entries and 0 for all others, so sorting by group keeps the two kinds
        // apart.
        return lockedEntries.contains(entry) ? 1 : 0;
    }

    @Override
    protected boolean gridCovered(double mouseX, double mouseY) {
        // An open picker covers the grid everywhere, while the editor covers it only where the
        // mouse is over the editor.
        return outletPicker != null || (cardEditor != null && cardEditor.isOver(mouseX, mouseY));
    }

    @Override
    public java.util.List<net.minecraft.client.renderer.Rect2i> extraAreas() {
        // Reports the editor's area while it is open and an empty list otherwise.
        return cardEditor == null ? java.util.List.of() : java.util.List.of(cardEditor.area());
    }

    @Override
    protected void renderPopups(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A closed picker is dropped here so that the checks below and all input handlers see it
        // as gone.
        if (outletPicker != null && outletPicker.isClosed()) outletPicker = null;
        if (cardEditor != null) {
            cardEditor.render(graphics, mouseX, mouseY, partialTick);
            // The editor's tooltip shows only when no picker is open and the mouse is over the
            // editor, and returning skips the base popups.
            if (outletPicker == null && cardEditor.isOver(mouseX, mouseY)) {
                List<Component> lines = cardEditor.tooltip(mouseX, mouseY);
                graphics.pose().pushPose();
                // Raised to z 500 so the tooltip draws above the editor that was just rendered.
                graphics.pose().translate(0.0F, 0.0F, 500.0F);
                if (!lines.isEmpty()) graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
                graphics.pose().popPose();
                return;
            }
        }
        // The picker draws over the editor, and the early return keeps the base popups from
        // drawing as well.
        if (outletPicker != null) {
            outletPicker.render(graphics, mouseX, mouseY, partialTick);
            return;
        }
        super.renderPopups(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected java.util.List<Component> getTooltipFromContainerItem(ItemStack stack) {
        // Copied into a new list before appending; slot 36 is the card slot, so only its tooltip
        // gets the edit hint.
        List<Component> lines = new ArrayList<>(super.getTooltipFromContainerItem(stack));
        if (hoveredSlot != null && hoveredSlot.index == 36) {
            lines.add(Component.translatable("gui.engineered_computation.teletype.card.edit")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    @Override
    protected java.util.List<Component> carriedTooltip() {
        return java.util.List.of(
                Component.translatable("gui.engineered_computation.teletype.put_away"),
                Component.translatable("gui.engineered_computation.teletype.put_away.detail")
                        .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Locked entries get only their count and a detail line. Other entries show the stored count,
     * then any slip amount with the remainder clamped at zero (10 stored with 15 on the slip shows
     * 0 left), then an unreachable or add hint.
     */
    @Override
    protected void addEntryLines(List<Component> lines, Entry<ItemKey, Long> entry) {
        if (lockedEntries.contains(entry)) {
            lines.add(Component.translatable("gui.engineered_computation.teletype.locked",
                    number(entry.getValue())).withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.engineered_computation.teletype.locked.detail")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        lines.add(Component.translatable("gui.engineered_computation.teletype.tallied",
                number(entry.getValue())).withStyle(ChatFormatting.GOLD));
        long slipped = onSlip(entry.getKey());
        if (slipped > 0) {
            lines.add(Component.translatable("gui.engineered_computation.teletype.slipped",
                    number(slipped), number(Math.max(0, entry.getValue() - slipped)))
                    .withStyle(ChatFormatting.RED));
        }
        lines.add(menu.isUnreachableOnClient(entry.getKey())
                ? Component.translatable("gui.engineered_computation.teletype.unreachable")
                        .withStyle(ChatFormatting.RED)
                : Component.translatable("gui.engineered_computation.teletype.add")
                        .withStyle(ChatFormatting.AQUA));
    }

    @Override
    protected boolean renderWidgetTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        // When over a filled slip line this builds the item's normal tooltip plus the slip amount
        // and returns true to mark the tooltip as drawn; otherwise the base widgets are tried.
        int slipLine = slipLineAt(mouseX, mouseY);
        if (slipLine < 0) return super.renderWidgetTooltips(graphics, mouseX, mouseY);
        
        // slipLineAt returns only indices below the slip size, so this lookup stays in bounds.
        var line = menu.getClientSlip().get(slipLine);
        ItemStack stack = line.key().displayStack();
        List<Component> tooltip = new ArrayList<>(getTooltipFromContainerItem(stack));
        tooltip.add(Component.translatable("gui.engineered_computation.teletype.on_slip",
                number(line.amount())).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("gui.engineered_computation.teletype.on_slip.detail")
                .withStyle(ChatFormatting.GRAY));
        graphics.renderTooltip(font, tooltip, stack.getTooltipImage(), stack, mouseX, mouseY);
        return true;
    }

    /**
     * Hover text for the empty card slot, the send button, the outlet label and the
     * locked-items toggle.
     */
    @Override
    @Nullable
    protected java.util.List<Component> widgetTooltip(double mouseX, double mouseY) {
        // The checks run in order and the first match wins; the empty card slot is checked before
        // the send button, the outlet label and the corner toggle.
        if (isOverEmptyCardSlot(mouseX, mouseY))
            return java.util.List.of(
                    Component.translatable("gui.engineered_computation.teletype.card")
                            .withStyle(ChatFormatting.YELLOW),
                    Component.translatable("gui.engineered_computation.teletype.card.empty")
                            .withStyle(ChatFormatting.GRAY));
        if (isOverSend(mouseX, mouseY))
            return java.util.List.of(
                    Component.translatable("gui.engineered_computation.teletype.send")
                            .withStyle(ChatFormatting.YELLOW),
                    Component.translatable("gui.engineered_computation.teletype.send.detail",
                                    menu.getClientOutlet()).withStyle(ChatFormatting.GRAY));
        if (isOverOutlet(mouseX, mouseY))
            return java.util.List.of(
                    Component.translatable("gui.engineered_computation.teletype.outlet", menu.getClientOutlet())
                            .withStyle(ChatFormatting.YELLOW),
                    Component.translatable(menu.isClientOutletHome()
                                    ? "gui.engineered_computation.teletype.outlet.home"
                                    : "gui.engineered_computation.teletype.outlet.away")
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.engineered_computation.teletype.outlet.detail")
                            .withStyle(ChatFormatting.DARK_GRAY));
        if (isOverCorner(mouseX, mouseY)) {
            // The suffix follows the current toggle, and the detail key is built by appending
            // ".detail" to the same key.
            String key = "gui.engineered_computation.teletype.locked_items."
                    + (menu.hidesLocked() ? "hidden" : "shown");
            return java.util.List.of(
                    Component.translatable(key).withStyle(ChatFormatting.YELLOW),
                    Component.translatable(key + ".detail").withStyle(ChatFormatting.GRAY));
        }
        return super.widgetTooltip(mouseX, mouseY);
    }

    @Override
    protected java.util.List<Component> gaugeTooltip() {
        // Lists bytes used against total, used types, total types and a pressure line chosen by
        // lowPressure.
        TerminalStats stats = menu.getClientStats();
        return java.util.List.of(
                Component.translatable("gui.engineered_computation.teletype.catalogue")
                        .withStyle(ChatFormatting.YELLOW),
                Component.translatable("gui.engineered_computation.teletype.cards",
                        stats.usedBytes(), stats.totalBytes()).withStyle(ChatFormatting.GRAY),
                Component.translatable("gui.engineered_computation.teletype.kinds", stats.usedTypes())
                        .withStyle(ChatFormatting.GRAY),
                Component.translatable("gui.engineered_computation.teletype.stations", stats.totalTypes())
                        .withStyle(ChatFormatting.GRAY),
                stats.lowPressure()
                        ? Component.translatable("gui.engineered_computation.teletype.low_pressure")
                                .withStyle(ChatFormatting.GOLD)
                        : Component.translatable("gui.engineered_computation.teletype.high_pressure")
                                .withStyle(ChatFormatting.GRAY));
    }

    @Override
    protected String processingDetail() {
        return "gui.engineered_computation.teletype.coming";
    }

    @Override
    protected int processingX() {
        // The 11 is the corner button width drawn in renderCorner, plus an 8 px gap; with cornerX
        // 150 the indicator sits at 131.
        return cornerX() - 11 - 8; // left of the corner button
    }

    @Override
    protected void renderCorner(GuiGraphics graphics, int mouseX, int mouseY) {
        // Toggle for showing or hiding locked items.
        ECGui.button(graphics, leftPos + cornerX(), topPos + 4, 11, 11,
                isOverCorner(mouseX, mouseY));
        (menu.hidesLocked() ? GuiIcon.LOCKED_HIDDEN : GuiIcon.LOCKED_SHOWN)
                .draw(graphics, leftPos + cornerX() + 3, topPos + 7);
        super.renderCorner(graphics, mouseX, mouseY);
    }

    /** Draws the request slip and the card slot's ghost. */
    @Override
    protected void renderExtras(GuiGraphics graphics, int mouseX, int mouseY) {
        renderSlip(graphics, mouseX, mouseY);
        // Ghost card while the card slot is empty.
        Slot card = menu.getSlot(36);
        if (!card.hasItem()) {
            ECGui.ghost(graphics, new ItemStack(ECCatalogue.FILTER_CARD.get()),
                    leftPos + card.x, topPos + card.y);
        }
    }

    /**
     * Draws nine slip cells 18 px apart starting 7 px in (cell 2 starts at leftPos + 43), fills
     * those that have a line with its item and amount, and highlights the hovered cell at z 300.
     * The send button sits at x 173, 14x18, and shows its disabled icon while the slip is empty.
     */
    private void renderSlip(GuiGraphics graphics, int mouseX, int mouseY) {
        int slipY = topPos + layout.craftingY();
        List<RequestSlip.Line> lines = menu.getClientSlip();
        int hovered = slipLineAt(mouseX, mouseY);
        for (int i = 0; i < 9; i++) {
            int sx = leftPos + 7 + i * SLIP_HEIGHT;
            ECGui.slot(graphics, sx, slipY);
            if (i < lines.size()) {
                graphics.renderItem(lines.get(i).key().displayStack(), sx + 1, slipY + 1);
                renderCount(graphics, lines.get(i).amount(), sx + 1, slipY + 1);
            }
            if (i == hovered) {
                graphics.fill(sx + 1, slipY + 1, sx + 17, slipY + 17, 300, 0x80FFFFFF);
            }
        }
        int sendX = leftPos + 173;
        ECGui.button(graphics, sendX, slipY, 14, 18, isOverSend(mouseX, mouseY));
        (lines.isEmpty() ? GuiIcon.SEND_DISABLED : GuiIcon.SEND)
                .draw(graphics, sendX + 4, slipY + 6);
    }

    /**
     * Locked entries are greyed with a padlock, entries on the slip show the amount left
     * after the slip, and unreachable entries are greyed out.
     */
    @Override
    protected void renderEntry(GuiGraphics graphics, Entry<ItemKey, Long> entry, int x, int y) {
        // Exactly one branch applies and locked takes precedence; a locked item that is also on
        // the slip is still drawn as locked.
        if (lockedEntries.contains(entry)) {
            graphics.fill(RenderType.guiOverlay(), x, y, x + 16, y + 16, 0x908B8B8B);
            renderCount(graphics, entry.getValue(), x, y, LOCKED_COUNT);
            // The padlock is drawn above the count.
            graphics.pose().pushPose();
            // Lifted to z 250 so the padlock draws above the count text.
            graphics.pose().translate(0, 0, 250);
            GuiIcon.LOCKED.draw(graphics, x, y);
            graphics.pose().popPose();
        } else if (onSlip(entry.getKey()) > 0) {
            graphics.fill(RenderType.guiOverlay(), x, y, x + 16, y + 16, SLIPPED_FADE);
            // Shows what would remain after the slip, clamped at zero: 64 stored with 16 on the
            // slip shows 48.
            renderCount(graphics, Math.max(0, entry.getValue() - onSlip(entry.getKey())),
                    x, y, SLIPPED_COUNT);
        } else {
            super.renderEntry(graphics, entry, x, y);
            if (menu.isUnreachableOnClient(entry.getKey())) {
                graphics.fill(RenderType.guiOverlay(), x, y, x + 16, y + 16, 0x908B8B8B);
            }
        }
    }

    /**
     * Total amount the slip asks for this item, summed over duplicate lines.
     */
    private long onSlip(ItemKey key) {
        // Sums every line with an equal key, so lines of 8 and 4 for one item give 12; an item not
        // on the slip gives 0.
        long asked = 0;
        for (RequestSlip.Line line : menu.getClientSlip()) {
            if (line.key().equals(key)) asked += line.amount();
        }
        return asked;
    }

    @Override
    protected boolean canTake(Entry<ItemKey, Long> entry) {
        // Locked entries cannot be taken from the grid; all others can.
        return !lockedEntries.contains(entry);
    }

    @Override
    protected Component usageLabel() {
        // Also sizes the outlet hit box in isOverOutlet, so the label text and its clickable width
        // always match.
        return Component.translatable("gui.engineered_computation.teletype.to", menu.getClientOutlet());
    }

    @Override
    protected int usageColour(int mouseX, int mouseY) {
        // The label turns blue while hovered, marking it as clickable and scrollable.
        return isOverOutlet(mouseX, mouseY) ? 0x2050A0 : 0x404040;
    }

    /**
     * Index of the filled slip line under the mouse, or -1.
     */
    private int slipLineAt(double mouseX, double mouseY) {
        // The cast applies to the whole offset before integer division, so mouseX - leftPos = 50
        // gives (50 - 7) / 18 = 2; an index past the last filled line returns -1.
        if (!isOver(mouseX, mouseY, 7, layout.craftingY(), 9 * SLIP_HEIGHT, SLIP_HEIGHT)) return -1;
        int line = (int) (mouseX - leftPos - 7) / SLIP_HEIGHT;
        return line < menu.getClientSlip().size() ? line : -1;
    }

    private boolean isOverSend(double mouseX, double mouseY) {
        // Matches the 14x18 send button drawn in renderSlip.
        return isOver(mouseX, mouseY, 173, layout.craftingY(), 14, SLIP_HEIGHT);
    }

    private boolean isOverOutlet(double mouseX, double mouseY) {
        // The hit box is right-aligned to end 8 px from the image's right edge, starts 1 px above
        // the inventory label and is one line plus 1 px tall; with imageWidth 195 and a 60 px
        // label it starts at 127.
        int width = font.width(usageLabel());
        int areaX = imageWidth - 8 - width;
        int areaY = inventoryLabelY - 1;
        return isOver(mouseX, mouseY, areaX, areaY, width, font.lineHeight + 1);
    }

    /**
     * Whether the mouse is over the filled card slot while nothing is carried; a click
     * there opens the card editor.
     */
    private boolean isOverCardToEdit(double mouseX, double mouseY) {
        // Holding an item disables editing so that the click reaches the slot instead.
        if (!menu.getCarried().isEmpty()) return false;
        net.minecraft.world.inventory.Slot card = menu.getSlot(36);
        // An 18x18 box starting 1 px up and left of the slot position covers the drawn slot frame.
        return card.hasItem() && isOver(mouseX, mouseY, card.x - 1, card.y - 1, 18, 18);
    }

    /**
     * Whether the mouse is over the empty card slot while nothing is carried.
     */
    private boolean isOverEmptyCardSlot(double mouseX, double mouseY) {
        // Uses the same box and carried rule as isOverCardToEdit, but for an empty slot.
        if (!menu.getCarried().isEmpty()) return false;
        net.minecraft.world.inventory.Slot card = menu.getSlot(36);
        return !card.hasItem() && isOver(mouseX, mouseY, card.x - 1, card.y - 1, 18, 18)
                ? true : false;
    }

    /**
     * Opens the editor 4 px left of the screen at the grid's top; if that would start off-screen,
     * for example leftPos 100 with a 120 px editor giving x = -24, it opens inside the right side
     * at the inventory.
     */
    private void openCardEditor() {
        int x = leftPos - CardEditor.WIDTH - 4;
        int y = topPos + layout.gridY();
        if (x < 0) { // no room on the left: open at the right, below the inventory top
            x = leftPos + imageWidth - CardEditor.WIDTH - 4;
            y = topPos + layout.inventoryY() + 4;
        }
        cardEditor = new CardEditor(menu, font, x, y);
        clickSound();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // An open picker takes every click, even outside itself, and the editor gets the next
        // chance.
        if (outletPicker != null) return outletPicker.mouseClicked(mouseX, mouseY, button);
        if (cardEditor != null && cardEditor.mouseClicked(mouseX, mouseY, button)) return true;
        // Button 0 is the left button; shift-clicks skip the editor so the base handling can act
        // on the card slot.
        if (isOverCardToEdit(mouseX, mouseY) && button == 0 && !hasShiftDown()) {
            if (cardEditor == null) openCardEditor();
            return true;
        }
        
        boolean left = button == GLFW.GLFW_MOUSE_BUTTON_LEFT;
        if (left && isOverCorner(mouseX, mouseY)) {
            // Id 5 flips the locked toggle; the view rebuilds once the menu reports the new state
            // through viewChanged.
            pressButton(5);
            return true;
        }
        if (left && isOverOutlet(mouseX, mouseY)) {
            // Search focus is dropped so typed characters go to the picker, which is placed 7 px
            // in and 10 px below the inventory label.
            unfocusSearch();
            outletPicker = new OutletPicker(menu, font, leftPos + 7, topPos + inventoryLabelY + 10);
            clickSound();
            return true;
        }
        if (left || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            int slipLine = slipLineAt(mouseX, mouseY);
            int id = slipLine >= 0
                    ? (left ? 16 : 25) + slipLine
                    : isOverSend(mouseX, mouseY) && left ? 2 : -1;
            if (id >= 0) {
                pressButton(id);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Same priority as clicks: the picker consumes every character and the editor only those
        // it handles.
        if (outletPicker != null) return outletPicker.charTyped(codePoint, modifiers);
        if (cardEditor != null && cardEditor.charTyped(codePoint, modifiers)) return true;
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only the editor takes drags; the picker is not consulted here.
        if (cardEditor != null && cardEditor.mouseDragged(mouseX, mouseY)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (cardEditor != null && cardEditor.mouseReleased()) return true;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Over the editor, scrolling is swallowed so the grid behind it does not scroll.
        if (outletPicker != null) return outletPicker.mouseScrolled(mouseX, mouseY, scrollY);
        if (cardEditor != null && cardEditor.isOver(mouseX, mouseY)) return true;
        if (isOverOutlet(mouseX, mouseY) && scrollY != 0) {
            // Scrolling up sends id 4 and down sends id 3, cycling the outlet through the game
            // mode directly.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId,
                    scrollY > 0 ? 4 : 3);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys follow the same routing as characters, so an open picker also consumes keys the
        // base screen would handle.
        if (outletPicker != null) return outletPicker.keyPressed(keyCode, scanCode, modifiers);
        if (cardEditor != null && cardEditor.keyPressed(keyCode, scanCode, modifiers)) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
