package app.util6;

/**
 * A simple clock that uses {@link System#currentTimeMillis()} to implement {@link #now()}
 */
public class Clock {
    public static final Clock DEFAULT = new Clock();

    /**
     * Protected so that subclasses can override now(). Everyone else uses DEFAULT.
     */
    protected Clock() {
    }

    /**
     * Returns current time in millis.
     */
    public long now() {
        return System.currentTimeMillis();
    }
}
