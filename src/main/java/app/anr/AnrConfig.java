package app.anr;

/**
 * Switches of the ANR monitor. No remote switch reaches this build, so the barrier fixer takes
 * the plain removal path.
 */
public final class AnrConfig {
    private static volatile boolean fixBarrierMistakeRemove = false;

    private AnrConfig() {
    }

    public static boolean isFixBarrierMistakeRemove() {
        return fixBarrierMistakeRemove;
    }
}
