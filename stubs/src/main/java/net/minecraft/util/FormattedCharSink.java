// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives the characters of a {@link FormattedCharSequence} one code point at a time. */
@FunctionalInterface
public interface FormattedCharSink {
    /** accept: return false to stop */
    boolean m_6411_(int position, Style style, int codePoint);
}
