package logging;

/** Log tags of the login SDK's screens. */
public final class LogUtil {
    private LogUtil() {
    }

    public static String tagFor(Class<?> cls) {
        return "AliLogin." + cls.getSimpleName();
    }
}
