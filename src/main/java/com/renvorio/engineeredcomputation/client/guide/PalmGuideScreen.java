/*
 * Shows an era's guide on a textured palmtop centred in the window, one page per view. Every
 * layout constant is a pixel offset into the texture and is added to left() and top() on each use,
 * so the device follows window resizes. Input comes from on-screen soft buttons, four round
 * hardware buttons and a rocker, all routed through act, which plays a click and calls the base
 * class's navigation. Soft buttons are enabled from canGoBack and canTurn, so faded ones neither
 * highlight nor respond.
 */
package com.renvorio.engineeredcomputation.client.guide;

import com.renvorio.engineeredcomputation.era.ComputerEra;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

/**
 * The floppy era's guide, shown on a palmtop: one page at a time on its LCD,
 * with soft buttons drawn on the screen, hardware buttons and a rocker below
 * it, and a power button.
 */
final class PalmGuideScreen extends GuideScreen {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("engineered_computation", "textures/gui/palm_pilot.png");

    private static final int WIDTH = 168;
    private static final int HEIGHT = 215;

    /**
     * Offsets from the device's top-left corner; CONTENT_X and CONTENT_Y are where pages start
     * drawing, handed out through contentX and contentY.
     */
    private static final int LCD_X = 14;
    private static final int LCD_Y = 20;
    private static final int LCD_WIDTH = 140;
    private static final int CONTENT_X = 27;
    private static final int CONTENT_Y = 38;

    /**
     * Top of the soft-button bar relative to the device; BAR_HEIGHT is the height of every soft
     * button.
     */
    private static final int BAR_Y = 160;
    private static final int BAR_HEIGHT = 13;

    /**
     * Plain RGB without alpha: fills OR in 0xFF000000 before use, while text draws take them as
     * they are.
     */
    private static final int INK = 0x1F2A1A;
    private static final int LINK = 0x27406E;
    private static final int LINK_HOVERED = 0x0E1C3A;
    private static final int FADED = 0x7C8970;
    private static final int SLOT_FACE = 0xFF9DAA8D;
    private static final int BUTTON_Y = 193; // centre line of the hardware buttons
    /**
     * Hit radius of the hardware buttons; the power button uses 4 less, a radius of 5.
     */
    private static final int BUTTON_RADIUS = 9;

    private static final int POWER_X = 152;
    private static final int POWER_Y = 10;

    /** The physical buttons below the screen, by centre x and tooltip key. */
    private enum Hardware {

        /**
         * x is the button's centre relative to the device's left edge; key is appended to
         * "guide.engineered_computation." for its tooltip.
         */
        CONTENTS(24, "nav.contents"),
        BACK(52, "nav.back"),
        PREVIOUS(116, "nav.previous"),
        NEXT(144, "nav.next");

        final int x;
        final String key;

        Hardware(int x, String key) {
            this.x = x;
            this.key = key;
        }
    }

    /** The buttons drawn on the screen's bottom bar. */
    private enum Soft {
        BACK, CONTENTS, PREVIOUS, NEXT
    }

    PalmGuideScreen(ComputerEra era) {
        super(era);
    }

    /**
     * With one page per view, turn moves by a single page and viewStart never has to snap.
     */
    @Override protected int pagesShown() {
        return 1;
    }
    /**
     * slot is ignored because only slot 0 is ever used.
     */
    @Override protected int contentX(int slot) {
        return left() + CONTENT_X;
    }
    @Override protected int contentY() {
        return top() + CONTENT_Y;
    }
    @Override
    int textColour() {
        return INK;
    }
    @Override
    int linkColour(boolean hovered) {
        return hovered ? LINK_HOVERED : LINK;
    }

    /**
     * A flat square with a 1-pixel faded border at every size, replacing the base's slot texture.
     */
    @Override void drawSlot(GuiGraphics graphics, int x, int y, int size) {
        graphics.m_280509_(x, y, x + size, y + size, 0xFF7C8970);
        graphics.m_280509_(x + 1, y+ 1, x + size - 1, y + size - 1, SLOT_FACE);
    }

    /**
     * Integer halving: with a window 427 wide, left is (427 - 168) / 2 = 129, leaving 130 pixels
     * on the right.
     */
    private int left() {
        return (this.f_96543_ - WIDTH) / 2;
    }
    private int top() {
        return (this.f_96544_ - HEIGHT) / 2;
    }

    @Override // the palmtop itself is drawn behind everything
    public void m_280273_(GuiGraphics graphics) {
        super.m_280273_(graphics);
        graphics.m_280218_(TEXTURE, left(), top(), 0, 0, WIDTH, HEIGHT);
    }

    @Override
    protected void renderControls(GuiGraphics graphics, int mouseX, int mouseY) {
        int lcdLeft = left() + LCD_X;
        int lcdTop = top() + LCD_Y;

        // header: the tab name and where in the guide we are
        Component tab = Component.m_237115_("guide.engineered_computation.palm.tab");
        // A dark tab 6 pixels wider than its label, which is drawn 3 pixels in, so light text sits
        // on a dark block.
        graphics.m_280509_(lcdLeft + 2, lcdTop + 3,
                lcdLeft + 8 + this.f_96547_.m_92852_(tab), lcdTop + 14, 0xFF1F2A1A);
        graphics.m_280614_(this.f_96547_, tab, lcdLeft + 2 + 3, lcdTop + 5, 0xA8B498, false);
        // Shown one-based, e.g. page 0 of 12 reads "1/12", right-aligned 4 pixels inside the LCD.
        String position = (page + 1) + "/" + guide.pages().size();
        graphics.m_280056_(this.f_96547_, position, lcdLeft + LCD_WIDTH - 4 - this.f_96547_.m_92895_(position),
                lcdTop + 5, INK, false);
        graphics.m_280509_(lcdLeft + 2, lcdTop + 14, lcdLeft + LCD_WIDTH - 2, lcdTop + 15, 0xFF1F2A1A);

        // soft buttons on screen
        for (Soft soft : Soft.values())
            drawSoftButton(graphics, soft, mouseX, mouseY);

        // highlight a hardware button under the cursor
        for (Hardware button : Hardware.values())
            if (isOverHardware(button, mouseX, mouseY))
                graphics.m_280509_(left() + button.x - 6, top() + BUTTON_Y - 6,
                        left() + button.x + 6, top() + BUTTON_Y + 6,
                        0x30FFFFFF);
    }

    /**
     * A button only highlights when usable; hovering fills its inside and turns the label light,
     * while unusable ones are drawn in FADED.
     */
    private void drawSoftButton(GuiGraphics graphics, Soft button, int mouseX, int mouseY) {
        int[] box = softBox(button);
        boolean usable = softUsable(button);
        boolean hovered = usable && isOver(box, mouseX, mouseY);
        int color = 0xFF000000 | (usable ? INK : FADED);
        int left = box[0], top = box[1], right = left + box[2], bottom = top + box[3];

        if (hovered) graphics.m_280509_(left + 1, top + 1, right - 1, bottom - 1, color);
        // outline with the corners left out
        graphics.m_280509_(left + 1, top, right - 1, top + 1, color);
        graphics.m_280509_(left + 1, bottom - 1, right - 1, bottom, color);
        graphics.m_280509_(left, top + 1, left + 1, bottom - 1, color);
        graphics.m_280509_(right - 1, top + 1, right, bottom - 1, color);

        Component label = softLabel(button);
        // The +1 rounds the centring offset up: a 30-wide box with a 19-wide label puts it (30 -
        // 19 + 1) / 2 = 6 pixels in.
        graphics.m_280614_(this.f_96547_, label,
                left + (box[2] - this.f_96547_.m_92852_(label) + 1) / 2, top + 3,
                hovered ? 0xA8B498 : color & 0xFFFFFF, false);
    }

    private Component softLabel(Soft button) {
        return switch (button) {
            case BACK -> Component.m_237115_("guide.engineered_computation.palm.back");
            case CONTENTS -> Component.m_237115_("guide.engineered_computation.nav.contents");
            case PREVIOUS -> Component.m_237113_("◀");
            case NEXT -> Component.m_237113_("▶");
        };
    }

    /**
     * CONTENTS is always usable, even when already on the contents page, where goTo does nothing.
     */
    private boolean softUsable(Soft button) {
        return switch (button) {
            case BACK -> canGoBack();
            case PREVIOUS -> canTurn(-1);
            case NEXT -> canTurn(1);
            default -> true;
        };
    }

    /** Bounds of a soft button: x, y, width, height. */
    private int[] softBox(Soft button) {
        // BACK is its label plus 5 pixels each side, ending at left + 14 + label width, and
        // CONTENTS begins 4 pixels later; the arrows are fixed 15-pixel boxes from LCD_WIDTH - 36
        // and LCD_WIDTH - 19, leaving a 2-pixel gap and 4 pixels to the LCD's right edge.
        int left = left() + LCD_X, top = top() + BAR_Y;

        return switch (button) {
            case BACK -> new int[]{left + 4,top,this.f_96547_.m_92852_(softLabel(button)) + 2 * 5, BAR_HEIGHT};
            case CONTENTS -> new int[]{left + 8 + this.f_96547_.m_92852_(softLabel(Soft.BACK)) + 10, top,
                    this.f_96547_.m_92852_(softLabel(button)) + 2 * 5, BAR_HEIGHT};
            case PREVIOUS -> new int[]{left + LCD_WIDTH - 36, top, 15, BAR_HEIGHT};
            case NEXT -> new int[]{left + LCD_WIDTH - 19, top, 15, BAR_HEIGHT};
        };
    }

    /**
     * Half-open: the right and bottom edges are outside the box.
     */
    private static boolean isOver(int[] box, double mouseX, double mouseY) {
        return mouseX >= box[0] && mouseX < box[0] + box[2]
                && mouseY >= box[1] && mouseY < box[1] + box[3];
    }

    private boolean isOverHardware(Hardware button, double mouseX, double mouseY) {
        double dx = mouseX - (left() + button.x);
        double dy = mouseY - (top() + BUTTON_Y);
        // Compares squared distances, so a point exactly at the radius counts as over.
        return dx * dx + dy * dy <= BUTTON_RADIUS * BUTTON_RADIUS;
    }

    /**
     * Returns -1 over the upper half of the rocker, 1 over the lower half,
     * and 0 off it.
     */
    private int rockerAt(double mouseX, double mouseY) {
        double x = mouseX - left(), y = mouseY - top();

        // The rocker is x 71 to 97 and y 182 to 203 relative to the device; y 182 to 192 gives -1
        // and 193 to 203 gives 1.
        if (x < 71 || x >= 98 || y < 182 || y >= 204) return 0;

        return y < BUTTON_Y ? -1 : 1;
    }

    private boolean isOverPower(double mouseX, double mouseY) {
        double dx = mouseX - (left() + POWER_X);
        double dy = mouseY - (top() + POWER_Y);
        return dx * dx + dy * dy <= (BUTTON_RADIUS - 4) * (BUTTON_RADIUS - 4);
    }

    @Override
    protected void renderControlTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // Later checks overwrite earlier ones, so the rocker wins over a hardware button and power
        // wins over both.
        String key = null;
        for (Hardware button : Hardware.values())
            if (isOverHardware(button, mouseX, mouseY)) key = button.key;
        if (rockerAt(mouseX, mouseY) != 0)
            key = rockerAt(mouseX, mouseY) < 0 ? "nav.previous" : "nav.next";
        if (isOverPower(mouseX, mouseY)) key = "nav.power";
        if (key != null) graphics.m_280666_(this.f_96547_,
                List.of(Component.m_237115_("guide.engineered_computation." + key)), mouseX, mouseY);
    }

    @Override
    protected boolean controlClicked(double mouseX, double mouseY) {
        // Power is checked first, then soft buttons, hardware buttons and the rocker; anything
        // unmatched returns false so the base class offers the click to the pages.
        if (isOverPower(mouseX, mouseY)) {
            click();
            m_7379_(); // power closes the guide
            return true;
        }
        for (Soft soft : Soft.values())
            if (softUsable(soft) && isOver(softBox(soft), mouseX, mouseY)) {
                // Each soft button maps to its hardware twin so both share act's sound and action.
                act(switch (soft) {
                    case BACK -> Hardware.BACK;
                    case CONTENTS -> Hardware.CONTENTS;
                    case PREVIOUS -> Hardware.PREVIOUS;
                    case NEXT -> Hardware.NEXT;
                });
                return true;
            }
        for (Hardware button : Hardware.values())
            if (isOverHardware(button, mouseX, mouseY)) {
                act(button);
                return true;
            }
        int rocker = rockerAt(mouseX, mouseY);
        if (rocker != 0) {
            act(rocker < 0 ? Hardware.PREVIOUS : Hardware.NEXT);
            return true;
        }
        return false;
    }

    private void act(Hardware button) {
        // The click sounds before navigating, so hardware buttons and the rocker, which aren't
        // gated by canTurn or canGoBack, still click when nothing changes.
        click();
        switch (button) {
            case CONTENTS -> contents();
            case BACK -> back();
            case PREVIOUS -> turn(-1);
            case NEXT -> turn(1);
        }
    }

    private void click() {
        this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
    }
}
