package com.renvorio.engineeredcomputation.client.screen.terminal;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.client.gui.GuiIcon;
import com.renvorio.engineeredcomputation.terminal.crafting.VideoTerminalMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Terminal screen with a crafting grid, a clear button and a link toggle.
 *
 * <p>While linked, grid slots show how much of their item is stored, and a red wash marks grid slots
 * with nothing stored, as well as the result slot when the linked ingredients are missing.</p>
 */
public class VideoTerminalScreen<M extends VideoTerminalMenu> extends TerminalScreen<M> {

    /**
     * The result slot's well is drawn 26 pixels square, 10 wider than a 16-pixel slot.
     */
    private static final int RESULT_SIZE = 26;
    private static final int LINK_SIZE = 16;
    private static final int CLEAR_SIZE = 11;

    private static final int MISSING = 0xA0FF0000;

    /**
     * Slots the current drag has already clicked, so passing over one again doesn't toggle it twice.
     *
     * @see #mouseDragged
     */
    @Nullable
    private Set<Integer> linkDrag;

    public VideoTerminalScreen(M menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    // --- Slots ---------------------------------------------------------------------------------------

    @Override
    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        super.renderSlot(graphics, slot);
        if(isMissing(slot)){
            // This is drawn after super.renderSlot so the wash covers the item, over the slot's 16
            // by 16 area.
            graphics.fill(RenderType.guiOverlay(), slot.x, slot.y, slot.x + 16, slot.y + 16, MISSING);
        }
    }

    /**
     * While linked: a grid slot whose item has nothing stored, or the result slot when the linked
     * ingredients are missing.
     *
     * @see VideoTerminalMenu#storedOnClient
     */
    private boolean isMissing(Slot slot){
        // Empty slots and every slot while unlinked are never marked.
        if(!menu.isLinked() || !slot.hasItem()) return false;
        // Grid slots return here, so the result check below only ever sees non-grid slots.
        if(menu.isGridSlot(slot)) return menu.storedOnClient(slot.getItem()) == 0;
        // Slot 36 is the crafting result.
        return slot.index == 36 && !menu.hasLinkedIngredients();
    }

    // --- Tooltips ------------------------------------------------------------------------------------

    @Override
    protected List<Component> getTooltipFromContainerItem(ItemStack stack){
        // The lines are copied into a new list so lines can be appended to it whatever kind of
        // list super returns.
        List<Component> lines = new ArrayList<>(super.getTooltipFromContainerItem(stack));
        // Linked grid slots take this branch even when nothing is stored, showing a count of 0.
        // The "missing" line below can therefore only appear on the result slot.
        if(hoveredSlot != null && menu.isLinked() && menu.isGridSlot(hoveredSlot)){
            lines.add(Component.translatable("gui.engineered_computation.terminal.linked.stored", number(menu.storedOnClient(stack)))
                            .withStyle(ChatFormatting.GOLD));
        } else if(hoveredSlot != null && isMissing(hoveredSlot)){
            lines.add(Component.translatable("gui.engineered_computation.terminal.linked.missing").withStyle(ChatFormatting.RED));
        }
        return lines;
    }

    @Override
    @Nullable
    protected List<Component> widgetTooltip(double mouseX, double mouseY){
        if(isOverClear(mouseX, mouseY)){
            return List.of(Component.translatable("gui.engineered_computation.terminal.clear").withStyle(ChatFormatting.YELLOW));
        }
        if(isOverLink(mouseX, mouseY)){
            String key = "gui.engineered_computation.terminal.linked." + (menu.isLinked() ? "on" : "off");
            return List.of(Component.translatable(key).withStyle(ChatFormatting.YELLOW),
                           Component.translatable(key + ".detail").withStyle(ChatFormatting.GRAY));
        }
        return super.widgetTooltip(mouseX, mouseY);
    }

    // --- Layout --------------------------------------------------------------------------------------

    @Override
    protected void renderSlotBackground(GuiGraphics graphics, Slot slot, int index){
        // Index 36 is the crafting result.
        if(index == 36){
            // The result slot sits in a larger sunken well.
            ECGui.sunken(graphics, leftPos + 119, topPos + slot.y - 5, RESULT_SIZE, RESULT_SIZE);
        } else {
            super.renderSlotBackground(graphics, slot, index);
        }
    }

    @Override
    protected void renderExtras(GuiGraphics graphics, int mouseX, int mouseY){
        int cy = topPos + layout.craftingY();

        // Arrow from the crafting grid to the result.
        int arrowX = leftPos + 29 + 54 + 6;
        int arrowY = cy + 26;
        // The arrow shaft is 15 pixels wide and 4 tall, centred on arrowY.
        graphics.fill(arrowX, arrowY - 2, arrowX + 15, arrowY + 2, 0xFF8B8B8B);
        // The arrow head is 7 one-pixel columns, each 2 pixels shorter than the last. At i = 0 it
        // spans arrowY-7 to arrowY+7, and at i = 6 it spans arrowY-1 to arrowY+1, ending at arrowX
        // + 22.
        for(int i = 0; i < 7; i++){
            graphics.fill(arrowX + 15 + i, arrowY - 7 + i, arrowX + 16 + i, arrowY + 7 - i, 0xFF8B8B8B);
        }

        int clearX = leftPos + 15;
        ECGui.button(graphics, clearX, cy, CLEAR_SIZE, CLEAR_SIZE, isOverClear(mouseX, mouseY));
        GuiIcon.CROSS.draw(graphics, clearX + 3, cy + 3);

        int linkX = leftPos + 158;
        int linkRowY = cy + linkY();
        ECGui.button(graphics, linkX, linkRowY, LINK_SIZE, LINK_SIZE, isOverLink(mouseX, mouseY));
        GuiIcon link = menu.isLinked() ? GuiIcon.LINK_ON : GuiIcon.LINK_OFF;
        link.draw(graphics, linkX + 4, linkRowY + 4);
    }

    /**
     * The link toggle's offset below the top of the crafting block.
     */
    private static int linkY(){
        return 19;
    }

    private boolean isOverLink(double mouseX, double mouseY){
        // This must match where renderExtras draws the toggle: 158 across and craftingY() +
        // linkY() down, relative to leftPos and topPos.
        return isOver(mouseX, mouseY, 158, layout.craftingY() + linkY(), LINK_SIZE, LINK_SIZE);
    }

    private boolean isOverClear(double mouseX, double mouseY){
        // This must match where renderExtras draws the clear button.
        return isOver(mouseX, mouseY, 15, layout.craftingY(), CLEAR_SIZE, CLEAR_SIZE);
    }

    // --- Linking -------------------------------------------------------------------------------------

    /**
     * The grid slot under the cursor, only while linked.
     */
    @Nullable
    private Slot linkedGridSlotAt(double mouseX, double mouseY){
        // Returning null while unlinked means a link drag can only start, or continue, while
        // linked.
        if(!menu.isLinked()) return null;
        for(Slot slot : menu.slots){
            if(!menu.isGridSlot(slot)) continue;
            if(isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) return slot;
        }
        return null;
    }

    /**
     * Sends a left pick-up click for the slot, once per slot per drag.
     */
    private void link(Slot slot){
        // linkDrag must be non-null here. mouseClicked creates it just before the first call, and
        // mouseDragged only calls this while it is set. Set.add returns false for an index already
        // clicked in this drag.
        if(linkDrag.add(slot.index)){
            // The click is sent as a left pick-up (button 0) even when the drag began with the
            // right button.
            minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot.index, 0, ClickType.PICKUP, minecraft.player);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button){
        Slot slot = linkedGridSlotAt(mouseX, mouseY);
        // A drag starts only while an item is carried. With an empty cursor, the click falls
        // through to normal slot handling.
        if(slot != null && !menu.getCarried().isEmpty() && (button == 0 || button == 1)){
            // Start a drag that clicks each grid slot it passes over.
            linkDrag = new HashSet<>();
            link(slot);
            return true;
        }
        // The link and clear buttons respond only to the left button.
        if(button == 0 && (isOverLink(mouseX, mouseY) || isOverClear(mouseX, mouseY))){
            unfocusSearch();
            // Button id 0 toggles the link and 1 clears the grid.
            pressButton(isOverLink(mouseX, mouseY) ? 0 : 1);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY){
        if(linkDrag != null){
            Slot slot = linkedGridSlotAt(mouseX, mouseY);
            // If the carried stack runs out mid-drag, later slots are no longer clicked, but the
            // drag stays active until release.
            if(slot != null && !menu.getCarried().isEmpty()){
                link(slot);
            }
            // The drag is consumed even off the grid, so super never handles drags that began on a
            // linked grid slot.
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button){
        // Any button's release ends the drag, and it is consumed so super doesn't act on it.
        if(linkDrag != null){
            linkDrag = null;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }
}
