// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** A value or an error message (optionally with a partial value). */
public final class DataResult<R> {
    /**
     * Results here carry only a value, a partial-value flag and an error message; the library's
     * DataResult also carries a Lifecycle, which this stub has no field or method for.
     */
    private final R value;
    private final Supplier<String> error;
    private final boolean hasValue;

    private DataResult(R value, boolean hasValue, Supplier<String> error) {
        this.value = value;
        this.hasValue = hasValue;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, true, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, false, message);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(partial, true, message);
    }

    public boolean isSuccess() {
        return error == null;
    }

    /** The value, if there is no error. */
    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    /** The error message, if any. */
    public Optional<String> errorMessage() {
        return error == null ? Optional.empty() : Optional.of(error.get());
    }

    public R getOrThrow(boolean allowPartial, Consumer<String> onError) {
        if (error == null) {
            return value;
        }
        String message = error.get();
        onError.accept(message);
        if (allowPartial && hasValue) {
            return value;
        }
        throw new RuntimeException(message);
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
        if (error == null) {
            return success(function.apply(value));
        }
        return hasValue ? new DataResult<>(function.apply(value), true, error) : new DataResult<>(null, false, error);
    }

    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> function) {
        if (error == null) {
            return function.apply(value);
        }
        if (!hasValue) {
            return new DataResult<>(null, false, error);
        }
        DataResult<U> next = function.apply(value);
        Supplier<String> first = error;
        Supplier<String> joined = next.error == null ? first : () -> first.get() + "; " + next.error.get();
        return new DataResult<>(next.value, next.hasValue, joined);
    }

    public DataResult<R> mapError(Function<String, String> function) {
        if (error == null) {
            return this;
        }
        Supplier<String> old = error;
        return new DataResult<>(value, hasValue, () -> function.apply(old.get()));
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.success[" + value + "]" : "DataResult.error[" + error.get() + "]";
    }
}
