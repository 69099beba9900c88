// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A rectangle on a screen that draws itself and takes mouse and key input. */
public abstract class AbstractWidget {
    protected int f_93618_;
    protected int f_93619_;
    /** active: takes clicks */
    public boolean f_93623_ = true;
    /** visible: drawn and takes input */
    public boolean f_93624_ = true;
    /** isHovered, as of the last render */
    protected boolean f_93622_;
    private int x;
    private int y;
    private Component message;
    private boolean focused;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /** setTooltip */
    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** The tooltip shown while hovered, or null. */
    public Tooltip getTooltip() {
        return tooltip;
    }

    /** setFocused */
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    /** isFocused */
    public boolean m_93696_() {
        return focused;
    }

    /** Whether the mouse was over the widget at the last render. */
    public boolean isHovered() {
        return f_93622_;
    }

    /** render: updates the hover state, then draws the widget when visible. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        renderWidget(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** isMouseOver */
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y
                && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    /** mouseClicked: a left click inside an active, visible widget calls onClick. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !m_5953_(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    /** mouseReleased */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseDragged */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    /** mouseScrolled */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** keyPressed */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** charTyped */
    public boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    /** Draws the message centred on the widget. */
    protected void drawCentredMessage(GuiGraphics graphics, int colour) {
        Font font = Minecraft.m_91087_().f_91062_;
        graphics.m_280653_(font, message, x + f_93618_ / 2, y + (f_93619_ - 8) / 2, colour);
    }
}
