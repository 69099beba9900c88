// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

import java.util.List;

/** Styled text laid out for display, read by feeding its characters to a sink. */
@FunctionalInterface
public interface FormattedCharSequence {
    /** EMPTY */
    FormattedCharSequence f_13691_ = sink -> true;

    /** accept */
    boolean m_13731_(FormattedCharSink sink);

    /** forward(text, style) */
    static FormattedCharSequence m_13714_(String text, Style style) {
        return sink -> {
            int position = 0;
            while (position < text.length()) {
                int codePoint = text.codePointAt(position);
                if (!sink.m_6411_(position, style, codePoint)) {
                    return false;
                }
                position += Character.charCount(codePoint);
            }
            return true;
        };
    }

}
