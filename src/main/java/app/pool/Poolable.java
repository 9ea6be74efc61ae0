package app.pool;

/**
 * Poolable Interface
 */
public interface Poolable {
    /**
     * Fill object
     *
     * @param objects fill params
     */
    void fill(Object... objects);

    /**
     * Clean object
     */
    void clean();
}
