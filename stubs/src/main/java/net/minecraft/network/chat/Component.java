// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

import java.util.List;

/** Chat/GUI text: literal or translatable contents, a style and appended siblings. */
public interface Component extends FormattedText {
    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();

    /** plainCopy: the contents without style or siblings */
    MutableComponent m_6879_();

    /** copy: contents, style and siblings */
    default MutableComponent m_6881_() {
        MutableComponent copy = m_6879_().m_6270_(m_7383_());
        for (Component sibling : m_7360_()) {
            copy.m_7220_(sibling);
        }
        return copy;
    }

    /** getVisualOrderText */
    default FormattedCharSequence m_7532_() {
        return Language.m_128107_().m_5536_(this);
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** translatable(key) */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    /** translatable(key, args) */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
    }
}
