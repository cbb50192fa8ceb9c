// Stand-in for the push SDK's continuation helper: with(..) wraps a Consumer of the result.
package com.onesignal;

import java.util.function.Consumer;

/** A continuation wrapping a consumer of the result. */
public class Continue<R> {
    private final Consumer<ContinueResult<R>> consumer;

    private Continue(Consumer<ContinueResult<R>> consumer) {
        this.consumer = consumer;
    }

    /** Wraps the consumer into a continuation. */
    public static <R> Continue<R> with(Consumer<ContinueResult<R>> consumer) {
        return new Continue<>(consumer);
    }

    /** Hands the result to the consumer. */
    public void resume(ContinueResult<R> result) {
        consumer.accept(result);
    }
}
