/*
 * Shows a guide as a two-page spread on the vanilla book texture, giving the parent GuideScreen
 * its page count, content origins and colours, and adding a close button, page arrows and a header
 * row. Every position derives from left(), so the spread and its controls stay centred within
 * f_96543_. Each frame, renderControls sets arrow visibility from canTurn and draws the back and
 * contents links over the left page and the page indicator over the right. controlClicked tests
 * the same header hit boxes.
 */
package com.renvorio.engineeredcomputation.client.guide;

import com.mojang.blaze3d.systems.RenderSystem;
import com.renvorio.engineeredcomputation.era.ComputerEra;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.gui.screens.inventory.PageButton;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * A two-page spread, drawn on the vanilla book art.
 */
final class BookGuideScreen extends GuideScreen {
    // Colours drawn on the book art.
    private static final int TEXT = 0x000000;
    private static final int LINK = 0x1E3F8A;
    private static final int LINK_HOVERED = 0x3A6FD8;
    private static final int DISABLED = 0x9A8F7A;

    // The book, and where its pages sit within it.
    private static final int ART_U = 20;
    /**
     * Both halves draw the same strip of book art starting at ART_U; the left half is that strip
     * mirrored.
     */
    private static final int PAGE_WIDTH = 146;
    private static final int PAGE_HEIGHT = 182;
    private static final int SPREAD_WIDTH = PAGE_WIDTH * 2;
    private static final int TOP = 2;
    private static final int MARGIN = 16;

    // Two pages share one row of headers.
    private static final int CONTENT_Y = 30;
    private static final int HEADER_Y = 16;

    private PageButton forward;
    private PageButton backward;

    BookGuideScreen(ComputerEra era) {
        super(era);
    }

    @Override
    protected int pagesShown() {
        return 2;
    }

    @Override
    protected int contentX(int slot) {
        // Slot 0 is the left page and slot 1 the right; with left() at 54, slot 1 starts at 54 +
        // 146 + 16 = 216.
        return left() + slot * PAGE_WIDTH + MARGIN;
    }

    @Override
    protected int contentY() {
        return TOP + CONTENT_Y;
    }

    @Override
    int textColour() {
        return TEXT;
    }

    @Override
    int linkColour(boolean hovered) {
        return hovered ? LINK_HOVERED : LINK;
    }

    /**
     * Where the spread's left edge sits, so it is centred in the window.
     */
    private int left() {
        // With f_96543_ at 400, the spread starts at (400 - 292) / 2 = 54.
        return (f_96543_ - SPREAD_WIDTH) / 2;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int bottom = TOP + PAGE_HEIGHT;
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> m_7379_())
            .m_252987_(f_96543_ / 2 - 100, bottom + 4, 200, 20)
            .m_253136_());
        // Both arrows sit 25 above the page foot, one 24 in from the left edge and one 24 + 23 in
        // from the right. The fields are kept so renderControls can show or hide them.
        backward = m_142416_(new PageButton(left() + 24, bottom - 25, false, button -> turn(-1), true));
        forward = m_142416_(new PageButton(left() + SPREAD_WIDTH - 24 - 23, bottom - 25, true, button -> turn(1), true));
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        super.m_280273_(graphics);
        // The negative x scale flips the art about x = left() + PAGE_WIDTH to form the left page.
        // The flip reverses the quad's winding, so culling is off while it draws and is restored
        // before the unmirrored right page.
        RenderSystem.disableCull();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(left() + PAGE_WIDTH, TOP, 0.0F);
        graphics.m_280168_().m_85841_(-1.0F, 1.0F, 1.0F);
        graphics.m_280218_(BookViewScreen.f_98252_, 0, 0, ART_U, 0, PAGE_WIDTH, PAGE_HEIGHT);
        graphics.m_280168_().m_85849_();
        RenderSystem.enableCull();
        graphics.m_280218_(BookViewScreen.f_98252_, left() + PAGE_WIDTH, TOP, ART_U, 0, PAGE_WIDTH, PAGE_HEIGHT);
    }

    @Override
    protected void renderControls(GuiGraphics graphics, int mouseX, int mouseY) {
        // Set every frame, so the arrows follow the current page.
        backward.f_93624_ = canTurn(-1);
        forward.f_93624_ = canTurn(1);
        // Each page keeps to its half.
        int y = TOP + HEADER_Y;
        int x = contentX(0);
        graphics.m_280614_(f_96547_, backLabel(), x, y,
            canGoBack() ? linkColour(isOverBack(mouseX, mouseY)) : DISABLED, false);

        Component contents = contentsLabel();
        // Right-aligned to the end of the left page's content area; isOverContents must compute
        // the same x from the same label width.
        graphics.m_280614_(f_96547_, contents, x + GuidePage.WIDTH - f_96547_.m_92852_(contents), y,
            linkColour(isOverContents(mouseX, mouseY)), false);
        // A lone last page shows the single-page indicator.
        int last = Math.min(page + 2, guide.pages().size());
        Component pages = page + 1 == last
            ? Component.m_237110_("book.pageIndicator", last, guide.pages().size())
            : Component.m_237110_("guide.engineered_computation.nav.pages", page + 1, last, guide.pages().size());
        graphics.m_280614_(f_96547_, pages, contentX(1) + GuidePage.WIDTH - f_96547_.m_92852_(pages), y, TEXT, false);
    }

    private Component backLabel() {
        return Component.m_237115_("guide.engineered_computation.nav.back");
    }

    private Component contentsLabel() {
        return Component.m_237115_("guide.engineered_computation.nav.contents");
    }

    private boolean isOverBack(double mouseX, double mouseY) {
        return isOverHeader(mouseX, mouseY, contentX(0), f_96547_.m_92852_(backLabel()));
    }

    private boolean isOverContents(double mouseX, double mouseY) {
        int width = f_96547_.m_92852_(contentsLabel());
        return isOverHeader(mouseX, mouseY, contentX(0) + GuidePage.WIDTH - width, width);
    }

    private boolean isOverHeader(double mouseX, double mouseY, int x, int width) {
        // The box runs from one pixel above TOP + HEADER_Y to nine below it, 10 pixels tall,
        // matching where renderControls draws the labels.
        return mouseX >= x && mouseX < x + width && mouseY >= TOP + HEADER_Y - 1 && mouseY < TOP + HEADER_Y + 9;
    }

    @Override
    protected boolean controlClicked(double mouseX, double mouseY) {
        // Back consumes the click only while canGoBack holds, so a click on the greyed label falls
        // through; contents always responds.
        if (isOverBack(mouseX, mouseY) && canGoBack()) {
            back();
            return true;
        }
        if (isOverContents(mouseX, mouseY)) {
            contents();
            return true;
        }
        return false;
    }
}
