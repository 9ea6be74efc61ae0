/*
 * A single-method test that accepts or rejects a value of type T.
 */
package app.util4;

public interface Predicate<T> {
    boolean test(T obj);
}
