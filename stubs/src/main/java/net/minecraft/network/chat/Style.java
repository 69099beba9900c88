// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Objects;

/** Colour and text decorations of a component; unset values are null. Immutable. */
public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null, null, null, null, null);

    /**
     * Only the colour and the five decorations are kept here, and the colour is a plain RGB
     * integer; the game's Style holds its colour as a TextColor and also carries click and hover
     * events, an insertion and a font, which this stub has no place for.
     */
    final Integer color;
    final Boolean bold;
    final Boolean italic;
    final Boolean underlined;
    final Boolean strikethrough;
    final Boolean obfuscated;

    Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    /** withColor(rgb) */
    public Style m_178520_(int rgb) {
        return new Style(rgb & 0xFFFFFF, bold, italic, underlined, strikethrough, obfuscated);
    }

    /** withColor(formatting) */
    public Style m_131140_(ChatFormatting formatting) {
        // In this stub a null formatting, or one without a colour, leaves the style unchanged; the
        // game's Style sets the colour from the formatting, so these cases clear the colour there.
        return formatting == null || formatting.m_126665_() == null ? this : m_178520_(formatting.m_126665_());
    }

    /** withBold */
    public Style m_131136_(Boolean value) {
        return new Style(color, value, italic, underlined, strikethrough, obfuscated);
    }

    /** withItalic */
    public Style m_131155_(Boolean value) {
        return new Style(color, bold, value, underlined, strikethrough, obfuscated);
    }

    /** withUnderlined */
    public Style m_131162_(Boolean value) {
        return new Style(color, bold, italic, value, strikethrough, obfuscated);
    }

    /** withStrikethrough */
    public Style m_178522_(Boolean value) {
        return new Style(color, bold, italic, underlined, value, obfuscated);
    }

    /** withObfuscated */
    public Style m_178524_(Boolean value) {
        return new Style(color, bold, italic, underlined, strikethrough, value);
    }

    /** applyFormat */
    public Style m_131157_(ChatFormatting formatting) {
        return switch (formatting) {
            case BOLD -> m_131136_(true);
            case ITALIC -> m_131155_(true);
            case UNDERLINE -> m_131162_(true);
            case STRIKETHROUGH -> m_178522_(true);
            case OBFUSCATED -> m_178524_(true);
            case RESET -> f_131099_;
            default -> m_131140_(formatting);
        };
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Style style && Objects.equals(style.color, color) && Objects.equals(style.bold, bold)
                && Objects.equals(style.italic, italic) && Objects.equals(style.underlined, underlined)
                && Objects.equals(style.strikethrough, strikethrough) && Objects.equals(style.obfuscated, obfuscated);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? null : String.format("#%06X", color)) + ", bold=" + bold + ", italic="
                + italic + ", underlined=" + underlined + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}
