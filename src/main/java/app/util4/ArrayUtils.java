/*
 * Treats a null array and an empty array alike as empty.
 */
package app.util4;

/**
 * Checks on arrays.
 */
public final class ArrayUtils {

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    private ArrayUtils() {
    }
}
