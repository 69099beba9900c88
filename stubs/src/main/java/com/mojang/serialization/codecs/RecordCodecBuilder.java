// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * One field of a record codec (a getter plus the map codec of its value), or, once applied, the whole
 * record. {@code create(i -> i.group(fields...).apply(i, constructor))} builds a codec for O.
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec;
    }

    /** Builds the record's map codec from its fields and a constructor taking the decoded values in order. */
    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        MapCodec<O> codec = new MapCodec<>() {
            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> decoded = fields.get(i).codec.decode(ops, input);
                    // Decoding ends at the first field that fails and keeps no partial record,
                    // while the library's record codec reports the errors of all failing fields
                    // together.
                    if (!decoded.isSuccess()) {
                        return DataResult.error(() -> decoded.errorMessage().orElse("?"));
                    }
                    values[i] = decoded.result().orElse(null);
                }
                return DataResult.success(constructor.apply(values));
            }

            @Override
            public <T> DataResult<Void> encode(O value, DynamicOps<T> ops, Map<String, T> output) {
                for (RecordCodecBuilder<O, ?> field : fields) {
                    DataResult<Void> encoded = encodeField(field, value, ops, output);
                    // Encoding likewise stops at the first failing field, while the library writes
                    // every field it can and joins their errors.
                    if (!encoded.isSuccess()) {
                        return encoded;
                    }
                }
                return DataResult.success(null);
            }
        };
        return new RecordCodecBuilder<>(Function.identity(), codec);
    }

    private static <O, F, T> DataResult<Void> encodeField(RecordCodecBuilder<O, F> field, O value, DynamicOps<T> ops, Map<String, T> output) {
        return field.codec.encode(field.getter.apply(value), ops, output);
    }

    @FunctionalInterface
    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    @FunctionalInterface
    public interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    /**
     * Only groups of two to four fields exist here, while the library's Instance offers groups of
     * one up to sixteen.
     */
    public static final class Instance<O> {
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                                                    RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }

        public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                                                            RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> function) {
            return build(List.of(f1, f2), v -> function.apply((F1) v[0], (F2) v[1]));
        }
    }

    public record P3<O, F1, F2, F3>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<F1, F2, F3, O> function) {
            return build(List.of(f1, f2, f3), v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2]));
        }
    }

    public record P4<O, F1, F2, F3, F4>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3,
                                        RecordCodecBuilder<O, F4> f4) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<F1, F2, F3, F4, O> function) {
            return build(List.of(f1, f2, f3, f4), v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3]));
        }
    }
}
