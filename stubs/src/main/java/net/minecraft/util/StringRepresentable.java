// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Something with a stable lowercase name, used in block state properties and codecs. */
public interface StringRepresentable {
    /** getSerializedName */
    String m_7912_();

    /** fromEnum: a codec writing each constant as its serialized name */
    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> m_216439_(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    final class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final Map<String, E> byName = new HashMap<>();

        EnumCodec(E[] values) {
            for (E value : values) {
                byName.put(value.m_7912_(), value);
            }
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, E input) {
            return DataResult.success(ops.createString(input.m_7912_()));
        }

        @Override
        public <T> DataResult<E> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(name -> {
                E value = byName.get(name);
                return value != null ? DataResult.success(value) : DataResult.error(() -> "Unknown element name: " + name);
            });
        }
    }
}
