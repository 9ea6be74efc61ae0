package color;

/**
 * Colours between two colours in a number of steps: getColor(0) is the first colour,
 * getColor(steps) the second, each channel (alpha, red, green, blue) blended in a straight line.
 */
public class ColorGradient {

    private final int fromColor;
    private final int toColor;
    private final int steps;

    public ColorGradient(int fromColor, int toColor, int steps) {
        this.fromColor = fromColor;
        this.toColor = toColor;
        this.steps = Math.max(1, steps);
    }

    public int getColor(int step) {
        float f = Math.max(0, Math.min(steps, step)) / (float) steps;
        return blend(fromColor >>> 24, toColor >>> 24, f) << 24
                | blend((fromColor >> 16) & 0xFF, (toColor >> 16) & 0xFF, f) << 16
                | blend((fromColor >> 8) & 0xFF, (toColor >> 8) & 0xFF, f) << 8
                | blend(fromColor & 0xFF, toColor & 0xFF, f);
    }

    private static int blend(int from, int to, float f) {
        return Math.round(from + (to - from) * f);
    }
}
