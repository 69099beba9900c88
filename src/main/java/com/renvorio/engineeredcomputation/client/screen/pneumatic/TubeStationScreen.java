package com.renvorio.engineeredcomputation.client.screen.pneumatic;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.pneumatic.station.StationFilter;
import com.renvorio.engineeredcomputation.pneumatic.station.TubeStationMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The GUI for a tube station: a title, the new-items switch, and how many requests are waiting.
 *
 * <p>A menu with filter slots sizes its window to hold them and adds the filter mode and the
 * insert-only switch; without them the window stays at its smaller size.
 */
public class TubeStationScreen extends NamedStationScreen<TubeStationMenu> {

    /** Where the switches stand. */
    private static final int NEW_ITEMS_Y = 38;
    private static final int STATUS_Y = 60;
    private static final int INSERT_ONLY_Y = 78;
    /** Where the requests line lands when the filter slots are shown. */
    private static final int FILTER_STATUS_Y = 98;

    /** The filter's allow/block mode toggle. */
    private static final int MODE_X = 136;
    private static final int MODE_Y = 59;

    /** Wrap width for the tooltips. */
    private static final int TOOLTIP_WIDTH = 200;

    public TubeStationScreen(TubeStationMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The filter layout needs the taller window to fit its slots and the player inventory.
        // Without filters the window only holds the switch and the requests line.
        this.imageHeight = menu.filters() ? 204 : 76;
        this.inventoryLabelY = 111;
    }

    @Override
    protected Component unnamed() {
        return menu.getInventoryName();
    }

    /** Whether a filter card in the filter slot decides which items are taken. */
    private boolean filtered() {
        // Both must hold: a card in the slot means nothing when the menu has no filter slots.
        return menu.filters() && StationFilter.isCard(menu.getFilterCard());
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);

        Component newItems = Component.translatable("gui.engineered_computation.station.new_items");
        if (filtered()) {
            // The card owns that choice, so a plain line replaces the switch.
            graphics.drawString(font, ECGui.fit(font,
                    Component.translatable("gui.engineered_computation.station.by_card"),
                    imageWidth - 16),
                    leftPos + 8, topPos + NEW_ITEMS_Y + 3, 0x707070, false);
        } else {
            renderSwitch(graphics, NEW_ITEMS_Y, newItems, menu.takesNewItems(), mouseX, mouseY);
        }

        if (menu.filters()) {
            // Frame the filter slots.
            for (Slot slot : menu.slots) {
                ECGui.slot(graphics, leftPos + slot.x - 1, topPos + slot.y - 1);
            }
            graphics.drawString(font, Component.translatable(
                    "gui.engineered_computation.station.filter"), leftPos + 8, topPos + 56 + 5, 0x404040, false);
            ECGui.filterMode(graphics, leftPos + MODE_X, topPos + MODE_Y,
                    menu.isBlocking(), isOverMode(mouseX, mouseY));
            renderSwitch(graphics, INSERT_ONLY_Y,
                    Component.translatable("gui.engineered_computation.station.insert_only"),
                    menu.isInsertOnly(), mouseX, mouseY);
        }

        // In the filter layout the requests line moves to 98, below the insert-only switch at 78.
        // Otherwise it sits at 60, under the new-items switch.
        graphics.drawString(font, Component.translatable(
                        "gui.engineered_computation.station.waiting", menu.getPendingRequests()),
                leftPos + 8, topPos + (menu.filters() ? FILTER_STATUS_Y : STATUS_Y), 0x707070, false);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);
        // Only the filter layout shows the player inventory's label.
        if (menu.filters()) {
            graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        List<Component> tooltip = new ArrayList<>();
        // The branches are exclusive, so at most one control's tooltip shows at a time. This hover
        // box matches the by-card line drawn in renderBg: 8 in from each side and 14 tall.
        if (filtered() && isOver(mouseX, mouseY, 8, NEW_ITEMS_Y, imageWidth - 16, 14)) {
            tooltip.add(Component.translatable(
                    "gui.engineered_computation.station.by_card.detail").withStyle(ChatFormatting.GRAY));
        } else if (!filtered() && isOverSwitch(NEW_ITEMS_Y, mouseX, mouseY)) {
            tooltip.add(Component.translatable(
                    "gui.engineered_computation.station.new_items.detail").withStyle(ChatFormatting.GRAY));
        } else if (menu.filters() && isOverSwitch(INSERT_ONLY_Y, mouseX, mouseY)) {
            tooltip.add(Component.translatable(
                    "gui.engineered_computation.station.insert_only.detail").withStyle(ChatFormatting.GRAY));
        } else if (menu.filters() && isOverMode(mouseX, mouseY)) {
            String mode = menu.isBlocking() ? "block" : "allow";
            tooltip.add(Component.translatable("gui.engineered_computation.adapter.mode." + mode)
                    .withStyle(menu.isBlocking() ? ChatFormatting.RED : ChatFormatting.GREEN));
            tooltip.add(Component.translatable("gui.engineered_computation.station.mode." + mode)
                    .withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable(menu.isBlocking()
                            ? "gui.engineered_computation.adapter.mode.to_allow"
                            : "gui.engineered_computation.adapter.mode.to_block")
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else if (menu.filters() && menu.getFilterCard().isEmpty() && menu.getCarried().isEmpty()
                && isOver(mouseX, mouseY, 150, 56, 18, 18)) {
            // An empty filter slot has no item tooltip, so it names itself instead - only
            // when nothing is held, so the tooltip doesn't hide what is being placed.
            tooltip.add(Component.translatable(
                    "gui.engineered_computation.station.filter.empty").withStyle(ChatFormatting.GRAY));
        }
        // Nothing is hovered, so no extra tooltip is drawn on top of super.render.
        if (tooltip.isEmpty()) {
            return;
        }
        // Wrap each line to the tooltip width.
        List<FormattedCharSequence> packets = new ArrayList<>();
        for (Component line : tooltip) {
            // One translated line can wrap into several rows, so every row is collected before the
            // single renderTooltip call.
            packets.addAll(font.split(line, TOOLTIP_WIDTH));
        }
        graphics.renderTooltip(font, packets, mouseX, mouseY);
    }

    private boolean isOverMode(double mouseX, double mouseY) {
        return isOver(mouseX, mouseY, MODE_X, MODE_Y, ECGui.FILTER_MODE_SIZE, ECGui.FILTER_MODE_SIZE);
    }

    /**
     * The offsets are relative to the panel's corner, and the box is half-open. With leftPos 100,
     * MODE_X 136 and width 11, mouseX from 236 up to but not including 247 counts.
     */
    private boolean isOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        double px = mouseX - leftPos - x;
        double py = mouseY - topPos - y;
        return px >= 0 && py >= 0 && px < width && py < height;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button acts on the controls. While a card decides, the new-items switch is
        // not drawn, so clicks there are ignored. The last argument differs per switch (0 here, 2
        // for insert-only), apart from the 1 the mode toggle sends.
        if (button == 0 && !filtered() && clickSwitch(NEW_ITEMS_Y, mouseX, mouseY, 0)) {
            return true;
        }
        if (button == 0 && menu.filters() && clickSwitch(INSERT_ONLY_Y, mouseX, mouseY, 2)) {
            return true;
        }
        if (button == 0 && menu.filters() && isOverMode(mouseX, mouseY)) {
            // Menu button 1 toggles the filter mode.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 1);
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            return true;
        }
        // Clicks outside the controls fall through to normal slot handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
