// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.List;

/** Text that can be read out as a plain string. */
public interface FormattedText {

    String getString();

    /** of(text) */
    static FormattedText m_130775_(String text) {
        return () -> text;
    }

    /** composite(parts) */
    static FormattedText m_130773_(FormattedText... parts) {
        return m_130768_(Arrays.asList(parts));
    }

    /** composite(parts) */
    static FormattedText m_130768_(List<? extends FormattedText> parts) {
        List<? extends FormattedText> copy = List.copyOf(parts);
        return () -> {
            StringBuilder out = new StringBuilder();
            for (FormattedText part : copy) {
                out.append(part.getString());
            }
            return out.toString();
        };
    }
}
