package com.renvorio.engineeredcomputation.client.guide;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.registration.ECContent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/**
 * Base for the in-game documentation.
 * <p>
 * {@link #open} picks how an era's guide is shown, and subclasses only
 * have to say where things live in the UI and draw their own controls.
 * </p>
 * <p>
 * Page types are implemented by {@link GuidePage} and each knows how to
 * lay itself out and render. This file should just stay generic so new
 * content can be added without touching this.
 * </p>
 */
public abstract class GuideScreen extends Screen {

    protected final ComputerEra era;
    protected Guide guide;
    /** Index of the first page shown. This is always start of the spread */
    protected int page;
    /**
     * Earlier view starts, newest on top. Only goTo pushes, so turning pages never adds to it.
     */
    private final Deque<Integer> history = new ArrayDeque<>();
    /**
     * Cleared at the start of each frame and set by renderStack while pages draw, so a click acts
     * on what was under the cursor in the last frame drawn.
     */
    private ItemStack hoveredStack = ItemStack.f_41583_;
    /** Whether another era covers an item. Computed lazily and then reused. */
    private final Map<Item, Optional<ComputerEra>> elsewhere = new HashMap<>();

    protected GuideScreen(ComputerEra era) {
        super(ECContent.guide(era).get().m_41466_());
        this.era = era;
    }

    /** The open interface for which guide is appropriate */
    public static GuideScreen open(ComputerEra era) {
        return era == ComputerEra.FLOPPY
                ? new PalmGuideScreen(era) : new BookGuideScreen(era);
    }

    /**
     * How many pages the reader sees at once. Pages always move in units of
     * this, so a spread never splits.
     */
    protected abstract int pagesShown();

    /** Where each visible page is drawn. */
    protected abstract int contentX(int slot);

    protected abstract int contentY();

    /** The colour body text is set in. */
    abstract int textColour();

    /** The colour links are set in. */
    abstract int linkColour(boolean hovered);

    /**
     * Draw an item slot: the standard slot at 18 pixels, a sunken box
     * otherwise.
     */
    void drawSlot(GuiGraphics graphics, int x, int y, int size) {
        if (size == 18) ECGui.slot(graphics, x, y);
        else ECGui.sunken(graphics, x, y, size, size);
    }

    /** A right-pointing arrow in the text colour. */
    void drawArrow(GuiGraphics graphics, int x, int y) {
        int color = 0xFF000000 | textColour();
        graphics.m_280509_(x, y - 1, x + 11, y + 1, color);
        for (int i = 0; i < 5; i++)
            graphics.m_280509_(x + 11 + i, y - 5 + i, x + 12 + i, y + 5 - i, color);
    }

    @Override
    protected void m_7856_() {
        // The guide is rebuilt each time this runs, so the page is snapped again in case the page
        // count changed.
        this.guide = GuideBook.build(this.f_96547_, era);
        this.page = viewStart(this.page);
    }

    Font font() {
        return this.f_96547_;
    }

    /** Push the current view so nav-back returns. Views that are the same are ignored  */
    void goTo(int target) {
        // The target is snapped first, so a link to another page of the current spread counts as
        // the same view and leaves history alone.
        int to = viewStart(target);
        if (to == page) return;
        history.push(page);
        page = to;
    }

    void turn(int increment) {
        page = viewStart(page + increment * pagesShown());
    }

    void back() {
        if (!history.isEmpty())
            page = history.pop();
    }

    void contents() {
        goTo(0);
    }

    boolean canGoBack() {
        return !history.isEmpty();
    }

    boolean canTurn(int direction) {
        // False at either end, because viewStart clamps the turned target back to the current
        // spread.
        return viewStart(page + direction * pagesShown()) != page;
    }

    /** Whether this page is on the view. */
    boolean isShown(int page) {
        return page >= this.page && page < this.page + pagesShown();
    }

    /** Snapped down to a view, this is also clamped to the pages present */
    private int viewStart(int target) {
        // With no guide or no pages the upper bound is 0 or -1, so the result is 0. With two pages
        // shown and 6 pages, target 7 clamps to 5 and snaps to 5 - 5 % 2 = 4.
        int clamped = Math.max(0, Math.min(
                guide == null ? 0 : guide.pages().size() - 1, target));
        return clamped - clamped % pagesShown();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partial);
        // Must be cleared before the pages render, since renderStack only ever sets it.
        hoveredStack = ItemStack.f_41583_;

        for (int slot = 0; slot < pagesShown() && page + slot < guide.pages().size(); slot++)
            guide.pages().get(page + slot).render(
                    this, graphics, contentX(slot), contentY(), mouseX, mouseY, partial);

        renderControls(graphics, mouseX, mouseY);

        // An item tooltip wins. Control tooltips show only when no item is hovered.
        if (!hoveredStack.m_41619_())
            graphics.renderTooltip(this.f_96547_, tooltip(hoveredStack), hoveredStack.m_150921_(),
                    hoveredStack, mouseX, mouseY);
        else renderControlTooltip(graphics, mouseX, mouseY);
    }

    /**
     * The device-specific controls drawn over the pages.
     */
    protected abstract void renderControls(GuiGraphics graphics, int mouseX, int mouseY);

    protected void renderControlTooltip(GuiGraphics graphics, int mouseX, int mouseY) {}

    void renderStack(GuiGraphics graphics, ItemStack stack, int x, int y,
                     int mouseX, int mouseY) {
        if (stack.m_41619_()) return;
        graphics.m_280480_(stack, x, y);
        graphics.m_280370_(this.f_96547_, stack, x, y);
        // The hover area is 18 by 18, one pixel past the 16-pixel item on each side.
        if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17)
            hoveredStack = stack;
    }

    private List<Component> tooltip(ItemStack hovered) {
        List<Component> lines = new ArrayList<>(m_280152_(this.f_96541_, hovered));
        // An item with a recipe page in this guide hints at the link only when that page is not on
        // view. An item without one may instead name an era whose guide covers it.
        Integer recipe = guide.recipePages().get(hovered.m_41720_());
        if (recipe != null) {
            if (!isShown(recipe))
                lines.add(Component.m_237115_("guide.engineered_computation.link.recipe")
                        .m_130940_(ChatFormatting.DARK_AQUA));
        } else coveringEra(hovered.m_41720_())
                .ifPresent(era -> lines.add(Component.m_237110_(
                    "guide.engineered_computation.link.elsewhere",
                    ECContent.guide(era).get().m_41466_()).m_130940_(ChatFormatting.GRAY)));
        return lines;
    }

    private Optional<ComputerEra> coveringEra(Item item) {
        // Building another era's guide is needed to check, so the result is kept per item, empty
        // included. The first era in declaration order wins.
        return elsewhere.computeIfAbsent(item, lonely -> {
            for (ComputerEra other : ComputerEra.values())
                if (other != era && GuideBook.build(this.f_96547_, other).recipePages().containsKey(lonely))
                    return Optional.of(other);
            return Optional.<ComputerEra>empty();
        });
    }

    /** Centered and bolded, drawn in the body's ink. */
    void drawTitle(GuiGraphics graphics, Component title, int left, int y) {
        Component bolded = title.m_6881_().m_130940_(ChatFormatting.BOLD);
        // 114 is the page width, the same span the drag handler gives each slot. An 80-wide title
        // is drawn at left + 17.
        int width = Math.min(this.f_96547_.m_92852_(bolded), GuidePage.WIDTH);
        drawFitted(graphics, bolded, left + (GuidePage.WIDTH - width) / 2, y,
                GuidePage.WIDTH, textColour());
    }

    /**
     * Drawn on one line, shrunk if need be: a heading never wraps, because a
     * heading of two lines isn't a heading.
     */
    void drawFitted(GuiGraphics graphics, Component text, int x, int y,
                    int maxWidth, int color) {
        int width = this.f_96547_.m_92852_(text);
        if (width <= maxWidth) {
            graphics.m_280614_(this.f_96547_, text, x, y, color, false);
            return;
        }
        // Example: 150-wide text in 114 gives scale 0.76. The y shift centres the shrunk line
        // within the full line height, and the pose push and pop keep the scale from leaking.
        float scale = (float) maxWidth / width;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y + (this.f_96547_.f_92710_ - 1) * (1 - scale) / 2, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1);
        graphics.m_280614_(this.f_96547_, text, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    /** Controls first, then the visible pages, then a hovered item's recipe link. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Left clicks go to the controls, then pages, then the recipe link. The first one to take
        // the click stops the rest.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0) return false;

        if (controlClicked(mouseX, mouseY)) return true;

        for (int slot = 0; slot < pagesShown() && page + slot < guide.pages().size(); slot++)
            if (guide.pages().get(page + slot).mouseClicked(
                    this, contentX(slot), contentY(), mouseX, mouseY))
                return true;

        // A recipe page already on view is not a link.
        Integer recipe = hoveredStack.m_41619_() ? null
                : guide.recipePages().get(hoveredStack.m_41720_());
        if (recipe != null && !isShown(recipe)) {
            goTo(recipe);
            return true;
        }
        return false;
    }

    /** Handles a click on the device's controls; true if it was used. */
    protected abstract boolean controlClicked(double mouseX, double mouseY);

    /** Drags go to the pages under the cursor. */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button,
                           double dragX, double dragY) {
        // Only x is checked, so a drag anywhere in a page's column reaches that page. Super is
        // called either way.
        for (int slot = 0; slot < pagesShown() && page + slot < guide.pages().size(); slot++)
            if (mouseX >= contentX(slot) && mouseX < contentX(slot) + GuidePage.WIDTH)
                guide.pages().get(page + slot).mouseDragged(dragX, dragY);
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scroll) {
        if (scroll != 0) {
            // Scrolling turns one view: down moves forward, up moves back.
            turn(scroll < 0 ? 1 : -1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scroll);
    }

    /** Keyboard navigation, the same for both devices. */
    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        switch (key) {
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_PAGE_DOWN -> turn(1);
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_PAGE_UP -> turn(-1);
            case GLFW.GLFW_KEY_BACKSPACE -> back();
            case GLFW.GLFW_KEY_HOME -> contents();
            default -> {
                return super.m_7933_(key, scan, modifiers);
            }
        }
        return true;
    }
}
