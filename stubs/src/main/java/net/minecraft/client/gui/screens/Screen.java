// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.lwjgl.glfw.GLFW;

/**
 * A screen: a title and widgets. Input goes to the widgets - a click to the first widget that
 * takes it (which then has the focus), keys and typed characters to the focused widget; escape
 * closes the screen.
 */
public abstract class Screen {
    private static boolean shiftDown;
    private static boolean controlDown;

    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** The host's keyboard: whether shift and control count as held. */
    public static void setModifiersHeld(boolean shift, boolean control) {
        shiftDown = shift;
        controlDown = control;
    }

    /** hasShiftDown */
    public static boolean m_96638_() {
        return shiftDown;
    }

    /** hasControlDown */
    public static boolean m_96637_() {
        return controlDown;
    }

    /** The tooltip lines of an item: its name, then what the item adds. */
    public static List<Component> m_280152_(Minecraft minecraft, ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.m_41786_());
        stack.m_41720_().m_7373_(stack, minecraft.f_91073_, lines, TooltipFlag.f_256752_);
        return lines;
    }

    /** init(minecraft, width, height): sets the screen up afresh and calls init(). */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        focused = null;
        m_7856_();
    }

    /** init: adds the widgets. */
    protected void m_7856_() {
    }

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    /** setFocused: moves the focus to the widget (or nowhere). */
    public void m_7522_(AbstractWidget widget) {
        if (focused != null && focused != widget) focused.m_93692_(false);
        focused = widget;
        if (widget != null) widget.m_93692_(true);
    }

    /** render: the widgets, then the tooltip of the widget under the mouse. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : children) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : children) {
            if (widget.getTooltip() != null && widget.f_93624_ && widget.isHovered()) {
                graphics.m_280245_(f_96547_, widget.getTooltip().toCharSequence(f_96541_), mouseX, mouseY);
            }
        }
    }

    /** renderBackground; no-op */
    public void m_280273_(GuiGraphics graphics) {
    }

    /** tick */
    public void m_86600_() {
    }

    /** The screen was replaced or closed. */
    public void removed() {
    }

    /** onClose */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** The widget with the focus: the one the screen gave it, else one focused directly. */
    private AbstractWidget inputTarget() {
        if (focused != null) return focused;
        for (AbstractWidget widget : children) if (widget.m_93696_()) return widget;
        return null;
    }

    /** keyPressed */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        AbstractWidget target = inputTarget();
        return target != null && target.m_7933_(keyCode, scanCode, modifiers);
    }

    /** charTyped */
    public boolean m_5534_(char codePoint, int modifiers) {
        AbstractWidget target = inputTarget();
        return target != null && target.m_5534_(codePoint, modifiers);
    }

    /** mouseClicked */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : children) {
            if (widget.m_6375_(mouseX, mouseY, button)) {
                m_7522_(widget);
                return true;
            }
        }
        return false;
    }

    /** mouseReleased */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        AbstractWidget target = inputTarget();
        return target != null && target.m_6348_(mouseX, mouseY, button);
    }

    /** mouseDragged */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        AbstractWidget target = inputTarget();
        return target != null && target.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /** mouseScrolled */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (AbstractWidget widget : children) {
            if (widget.m_5953_(mouseX, mouseY) && widget.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }
}
