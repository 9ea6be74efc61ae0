/*
 * Describes an inclusive run of item indices from start to start + length - 1.
 */
package wheel;

public class ItemRange {
    private int start;
    private int length;

    public ItemRange() {
        this(0, 0);
    }

    public ItemRange(int start, int length) {
        this.start = start;
        this.length = length;
    }

    /**
     * Inclusive on both ends: start 3 with length 4 gives end 6, so items 3 through 6 match;
     * length 0 puts end below start, so nothing matches.
     */
    public boolean contains(int item) {
        return !(item < getStart() || item > getEnd());
    }

    public int getLength() {
        return length;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return getStart() + getLength() - 1;
    }
}
