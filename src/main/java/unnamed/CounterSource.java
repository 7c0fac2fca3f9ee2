/*
 * Abstract holder of a value and an int counter kept by subclasses; increment reads the count,
 * then writes it back plus one.
 */
package unnamed;

public abstract class CounterSource {
    public abstract Object getValue();

    public abstract int getCount();

    public abstract void setCount(int i);

    public static void increment(CounterSource counterSource) {
        counterSource.setCount(counterSource.getCount() + 1);
    }
}
