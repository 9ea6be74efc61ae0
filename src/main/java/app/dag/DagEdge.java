/*
 * Holds one directed edge as a final pair of keys, start and end; DagSorter records one per
 * accepted edge before filling its adjacency matrix.
 */
package app.dag;

/**
 * 图论中的边
 */
public class DagEdge<KEY> {
    private final KEY fromKey;
    private final KEY toKey;

    /**
     *
     * @param fromKey 边的起点
     * @param toKey 边的终点
     */
    public DagEdge(KEY fromKey, KEY toKey) {
        this.fromKey = fromKey;
        this.toKey = toKey;
    }

    public KEY getFromKey() {
        return fromKey;
    }

    public KEY getToKey() {
        return toKey;
    }

    @Override
    public String toString() {
        return "DagEdge{"
                + "mFromKey=" + fromKey
                + ", mToKey=" + toKey
                + '}';
    }

}
