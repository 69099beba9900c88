// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * The GUI font, measured plainly: every character is {@link #CHAR_WIDTH} pixels wide and a line is
 * {@link #f_92710_} high. Splitting wraps at spaces and breaks at newlines; styles are dropped.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;

    /** Line height. */
    public final int f_92710_ = 9;

    public Font() {
    }

    /** Width of a string. */
    public int m_92895_(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** Width of formatted text. */
    public int m_92852_(FormattedText text) {
        return m_92895_(plain(text));
    }

    /** Width of laid-out text. */
    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(plain(text));
    }

    /** The longest start of the text that fits the width. */
    public FormattedText m_92854_(FormattedText text, int maxWidth) {
        String whole = plain(text);
        int fits = Math.max(0, maxWidth) / CHAR_WIDTH;
        if (whole.codePointCount(0, whole.length()) <= fits) return text;
        return FormattedText.m_130775_(whole.substring(0, whole.offsetByCodePoints(0, fits)));
    }

    /** Word-wraps the text to lines no wider than maxWidth (a single overlong word is broken). */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : wrap(plain(text), maxWidth)) {
            lines.add(Component.m_237113_(line).m_7532_());
        }
        return lines;
    }

    private static List<String> wrap(String text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                int lineLength = line.codePointCount(0, line.length());
                int wordLength = word.codePointCount(0, word.length());
                if (lineLength > 0 && lineLength + 1 + wordLength > perLine) {
                    lines.add(line.toString());
                    line.setLength(0);
                    lineLength = 0;
                }
                if (lineLength > 0) {
                    line.append(' ');
                } else {
                    while (word.codePointCount(0, word.length()) > perLine) {
                        int cut = word.offsetByCodePoints(0, perLine);
                        lines.add(word.substring(0, cut));
                        word = word.substring(cut);
                    }
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** The characters of formatted text. */
    static String plain(FormattedText text) {
        return text.getString();
    }

    /** The characters of laid-out text. */
    static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.m_13731_((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}
