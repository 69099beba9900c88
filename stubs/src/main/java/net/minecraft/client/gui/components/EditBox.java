// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field. Typed characters go in at the cursor when it is visible, focused and
 * editable; backspace, delete, left, right, home and end work. Every change of the value passes
 * the filter and the length limit first and then tells the responder.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private boolean editable = true;
    private boolean bordered = true;
    private int textColour = 0xE0E0E0;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue: ignored when the filter rejects it; cut to the length limit. */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** setMaxLength: cuts the value if it is longer. */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    /** setEditable */
    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    /** setBordered */
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    /** setTextColor */
    public void m_94202_(int colour) {
        this.textColour = colour;
    }

    /** setHint: shown while the box is empty and unfocused. */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    private boolean takesInput() {
        return f_93624_ && m_93696_() && editable;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    /** Replaces the text between from and to; kept only if the filter passes. */
    private void replace(int from, int to, String text) {
        String next = value.substring(0, from) + text + value.substring(to);
        if (next.length() > maxLength) return;
        if (!filter.test(next)) return;
        value = next;
        cursor = from + text.length();
        changed();
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!takesInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        replace(cursor, cursor, String.valueOf(codePoint));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!takesInput()) return false;
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) replace(cursor - 1, cursor, "");
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) replace(cursor, cursor + 1, "");
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            case GLFW.GLFW_KEY_ESCAPE -> {
                return false;
            }
            default -> {
                // Other keys are swallowed while typing, so they reach no shortcut.
            }
        }
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93624_ || !m_5953_(mouseX, mouseY)) return false;
        cursor = value.length();
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX() + (bordered ? 4 : 0);
        int y = getY() + (bordered ? (f_93619_ - 8) / 2 : 0);
        if (value.isEmpty() && !m_93696_() && hint != null) {
            graphics.m_280614_(font, hint, x, y, textColour, true);
        } else {
            graphics.m_280056_(font, value, x, y, editable ? textColour : 0x707070, true);
        }
    }
}
