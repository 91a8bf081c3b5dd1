package util.sink;

/**
 * Stateless holder; consume accepts any value, null included, and ignores it.
 */
public class Sink {

    // Intentionally empty: marks a point where a value is consumed.
    public static void consume(Object o) {
    }
}
