// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/** Encodes values of A into any {@link DynamicOps} format and decodes them back. */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Integer> INT = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer input) {
            return DataResult.success(ops.createInt(input));
        }

        @Override
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    };

    Codec<Long> LONG = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long input) {
            return DataResult.success(ops.createLong(input));
        }

        @Override
        public <T> DataResult<Long> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }
    };

    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean input) {
            return DataResult.success(ops.createBoolean(input));
        }

        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    };

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }

        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };

    static <A> Codec<List<A>> list(Codec<A> element) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>(input.size());
                for (A value : input) {
                    DataResult<T> encoded = element.encodeStart(ops, value);
                    Optional<T> result = encoded.result();
                    // Encoding stops at the first element that fails and gives no partial list,
                    // while the library's list codec goes on through every element and returns the
                    // joined errors with a partial result.
                    if (result.isEmpty()) {
                        return DataResult.error(() -> "List element: " + encoded.errorMessage().orElse("?"));
                    }
                    out.add(result.get());
                }
                return DataResult.success(ops.createList(out));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(values -> {
                    List<A> out = new ArrayList<>(values.size());
                    List<String> errors = new ArrayList<>();
                    for (T value : values) {
                        DataResult<A> decoded = element.parse(ops, value);
                        decoded.result().ifPresentOrElse(out::add,
                                () -> errors.add(decoded.errorMessage().orElse("?")));
                    }
                    List<A> result = List.copyOf(out);
                    return errors.isEmpty() ? DataResult.success(result)
                            : DataResult.error(() -> "List elements: " + String.join("; ", errors), result);
                });
            }
        };
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return from.apply(input).flatMap(value -> self.encodeStart(ops, value));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(value -> (DataResult<S>) to.apply(value));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(value -> DataResult.success(to.apply(value)), value -> DataResult.success(from.apply(value)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, value -> DataResult.success(from.apply(value)));
    }

    /** This codec as the value under one key of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, java.util.Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                }
                return self.parse(ops, value).mapError(message -> name + ": " + message);
            }

            @Override
            public <T> DataResult<Void> encode(A value, DynamicOps<T> ops, java.util.Map<String, T> output) {
                DataResult<T> encoded = self.encodeStart(ops, value);
                Optional<T> result = encoded.result();
                if (result.isEmpty()) {
                    return DataResult.error(() -> name + ": " + encoded.errorMessage().orElse("?"));
                }
                output.put(name, result.get());
                return DataResult.success(null);
            }
        };
    }

    /** Missing or unreadable values decode as empty; empty is not written. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, java.util.Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                return DataResult.success(self.parse(ops, value).result());
            }

            @Override
            public <T> DataResult<Void> encode(Optional<A> value, DynamicOps<T> ops, java.util.Map<String, T> output) {
                if (value.isEmpty()) {
                    return DataResult.success(null);
                }
                return self.fieldOf(name).encode(value.get(), ops, output);
            }
        };
    }

    /** Missing or unreadable values decode as the default; the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue),
                value -> java.util.Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }
}
