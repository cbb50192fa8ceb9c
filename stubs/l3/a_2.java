// Stand-in for the push SDK's continuation (obfuscated l3.a_2): hands a result to a Consumer.
package l3;

import java.util.function.Consumer;

/** A continuation wrapping a consumer of the result. */
public class a_2 {
    private final Consumer<b_2> consumer;

    private a_2(Consumer<b_2> consumer) {
        this.consumer = consumer;
    }

    /** Wraps the consumer into a continuation. */
    public static a_2 a(Consumer<b_2> consumer) {
        return new a_2(consumer);
    }

    /** Hands the result to the consumer. */
    public void resume(b_2 result) {
        consumer.accept(result);
    }
}
