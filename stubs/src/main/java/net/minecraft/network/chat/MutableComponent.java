// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A component that can be appended to and restyled. Its contents are either literal text or a
 * translation key with arguments; a translation renders from {@link Language} if it knows the key,
 * otherwise as the key followed by its arguments in brackets.
 */
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(Objects.requireNonNull(text), null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, Objects.requireNonNull(key), args.clone());
    }

    /** The literal text, or null for a translatable component. */
    public String literalText() {
        return text;
    }

    /** The translation key, or null for a literal component. */
    public String translationKey() {
        return key;
    }

    /** The translation arguments (empty for a literal component). */
    public Object[] translationArgs() {
        return args.clone();
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    @Override
    public MutableComponent m_6879_() {
        return text != null ? literal(text) : translatable(key, args);
    }

    /** setStyle */
    public MutableComponent m_6270_(Style style) {
        this.style = Objects.requireNonNull(style);
        return this;
    }

    /** append(component) */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** append(text) */
    public MutableComponent m_130946_(String text) {
        return m_7220_(literal(text));
    }

    /** withStyle(operator) */
    public MutableComponent m_130938_(UnaryOperator<Style> operator) {
        return m_6270_(operator.apply(style));
    }

    /** withStyle(formatting) */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        return m_6270_(style.m_131157_(formatting));
    }

    /** The text of this component's own contents, without siblings. */
    private String contentsString() {
        if (text != null) {
            return text;
        }
        Language language = Language.m_128107_();
        if (!language.m_6722_(key)) {
            if (args.length == 0) {
                return key;
            }
            StringBuilder out = new StringBuilder(key).append('[');
            for (int i = 0; i < args.length; i++) {
                out.append(i == 0 ? "" : ", ").append(argString(args[i]));
            }
            return out.append(']').toString();
        }
        String format = language.m_6834_(key);
        Matcher matcher = FORMAT.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int end = 0;
        while (matcher.find()) {
            out.append(format, end, matcher.start());
            end = matcher.end();
            String type = matcher.group(2);
            if ("%".equals(type)) {
                out.append('%');
            } else if ("s".equals(type)) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                out.append(index >= 0 && index < args.length ? argString(args[index]) : "");
            } else {
                out.append(matcher.group());
            }
        }
        return out.append(format.substring(end)).toString();
    }

    private static String argString(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(contentsString());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && Objects.equals(component.text, text)
                && Objects.equals(component.key, key) && Arrays.equals(component.args, args)
                && component.style.equals(style) && component.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
