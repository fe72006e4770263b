// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult: not the real library; only what the mod and the other stand-ins call.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** The outcome of encoding or decoding: a value, or an error message. */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R result) {
        return new Success<>(result);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message);
    }

    Optional<R> result();

    Optional<Error<R>> error();

    <R2> DataResult<R2> map(Function<? super R, ? extends R2> function);

    <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function);

    /** The value; on error, the message is handed to {@code onError} and the result is empty. */
    default Optional<R> resultOrPartial(Consumer<String> onError) {
        error().ifPresent(e -> onError.accept(e.message()));
        return result();
    }

    /** The value; on error, an IllegalStateException with the message. */
    default R getOrThrow() {
        Optional<Error<R>> error = error();
        if (error.isPresent()) throw new IllegalStateException(error.get().message());
        return result().orElseThrow();
    }

    record Success<R>(R value) implements DataResult<R> {
        @Override public Optional<R> result() { return Optional.ofNullable(value); }
        @Override public Optional<Error<R>> error() { return Optional.empty(); }
        @Override public <R2> DataResult<R2> map(Function<? super R, ? extends R2> function) { return new Success<>(function.apply(value)); }
        @Override public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) { return function.apply(value); }
    }

    record Error<R>(Supplier<String> messageSupplier) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }
        @Override public Optional<R> result() { return Optional.empty(); }
        @Override public Optional<Error<R>> error() { return Optional.of(this); }
        @Override public <R2> DataResult<R2> map(Function<? super R, ? extends R2> function) { return new Error<>(messageSupplier); }
        @Override public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) { return new Error<>(messageSupplier); }
        @Override public String toString() { return "DataResult.Error[" + message() + "]"; }
    }
}
