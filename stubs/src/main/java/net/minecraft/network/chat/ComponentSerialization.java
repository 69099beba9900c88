// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The component codec: {text} or {translate, with}, the style's set fields (color as an int, bold,
 * italic, underlined, strikethrough, obfuscated) and "extra" for siblings. A plain string decodes as
 * literal text. Translation arguments that are not components are written as literal text components.
 */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component input) {
            return DataResult.success(encode(ops, input));
        }

        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            return decode(ops, input).map(component -> component);
        }
    };

    private ComponentSerialization() {
    }

    private static <T> T encode(DynamicOps<T> ops, Component component) {
        Map<String, T> map = new LinkedHashMap<>();
        if (component instanceof MutableComponent mutable && mutable.translationKey() != null) {
            map.put("translate", ops.createString(mutable.translationKey()));
            Object[] args = mutable.translationArgs();
            if (args.length > 0) {
                List<T> with = new ArrayList<>();
                for (Object arg : args) {
                    with.add(encode(ops, arg instanceof Component nested ? nested : Component.m_237113_(String.valueOf(arg))));
                }
                map.put("with", ops.createList(with));
            }
        } else if (component instanceof MutableComponent mutable) {
            map.put("text", ops.createString(mutable.literalText()));
        } else {
            map.put("text", ops.createString(component.getString()));
            return ops.createMap(map);
        }
        Style style = component.m_7383_();
        if (style.color != null) {
            // This stub writes the color as an int, whereas the game's codec writes it as a string
            // holding either a color name or a # hex value.
            map.put("color", ops.createInt(style.color));
        }
        putFlag(ops, map, "bold", style.bold);
        putFlag(ops, map, "italic", style.italic);
        putFlag(ops, map, "underlined", style.underlined);
        putFlag(ops, map, "strikethrough", style.strikethrough);
        putFlag(ops, map, "obfuscated", style.obfuscated);
        if (!component.m_7360_().isEmpty()) {
            List<T> extra = new ArrayList<>();
            for (Component sibling : component.m_7360_()) {
                extra.add(encode(ops, sibling));
            }
            map.put("extra", ops.createList(extra));
        }
        return ops.createMap(map);
    }

    private static <T> void putFlag(DynamicOps<T> ops, Map<String, T> map, String name, Boolean value) {
        if (value != null) {
            map.put(name, ops.createBoolean(value));
        }
    }

    private static <T> DataResult<MutableComponent> decode(DynamicOps<T> ops, T input) {
        Optional<String> plain = ops.getStringValue(input).result();
        if (plain.isPresent()) {
            return DataResult.success(Component.m_237113_(plain.get()));
        }
        // Input that is a list fails here, whereas the game's codec also decodes a list of
        // components by appending the rest to the first as siblings.
        return ops.getMap(input).flatMap(map -> {
            MutableComponent component;
            if (map.containsKey("translate")) {
                Optional<String> key = ops.getStringValue(map.get("translate")).result();
                if (key.isEmpty()) {
                    return DataResult.error(() -> "Bad translate key: " + map.get("translate"));
                }
                List<Object> args = new ArrayList<>();
                if (map.containsKey("with")) {
                    Optional<List<T>> with = ops.getList(map.get("with")).result();
                    if (with.isEmpty()) {
                        return DataResult.error(() -> "Bad translation arguments: " + map.get("with"));
                    }
                    for (T arg : with.get()) {
                        Optional<String> text = ops.getStringValue(arg).result();
                        if (text.isPresent()) {
                            args.add(text.get());
                        } else {
                            DataResult<MutableComponent> nested = decode(ops, arg);
                            if (nested.result().isEmpty()) {
                                return nested;
                            }
                            args.add(nested.result().get());
                        }
                    }
                }
                component = Component.m_237110_(key.get(), args.toArray());
            } else if (map.containsKey("text")) {
                Optional<String> text = ops.getStringValue(map.get("text")).result();
                if (text.isEmpty()) {
                    return DataResult.error(() -> "Bad text: " + map.get("text"));
                }
                component = Component.m_237113_(text.get());
            } else {
                return DataResult.error(() -> "A component needs text or translate: " + map.keySet());
            }
            Integer color = map.containsKey("color") ? ops.getNumberValue(map.get("color")).result().map(Number::intValue).orElse(null) : null;
            component.m_6270_(new Style(color, flag(ops, map, "bold"), flag(ops, map, "italic"), flag(ops, map, "underlined"),
                    flag(ops, map, "strikethrough"), flag(ops, map, "obfuscated")));
            if (map.containsKey("extra")) {
                Optional<List<T>> extra = ops.getList(map.get("extra")).result();
                if (extra.isEmpty()) {
                    return DataResult.error(() -> "Bad extra: " + map.get("extra"));
                }
                for (T sibling : extra.get()) {
                    DataResult<MutableComponent> nested = decode(ops, sibling);
                    if (nested.result().isEmpty()) {
                        return nested;
                    }
                    component.m_7220_(nested.result().get());
                }
            }
            return DataResult.success(component);
        });
    }

    private static <T> Boolean flag(DynamicOps<T> ops, Map<String, T> map, String name) {
        return map.containsKey(name) ? ops.getBooleanValue(map.get(name)).result().orElse(null) : null;
    }
}
