package gesture;

/**
 * A point of a gesture trail, in the container's pixels.
 */
public class TrailPoint {

    private final int x;

    private final int y;

    public TrailPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
