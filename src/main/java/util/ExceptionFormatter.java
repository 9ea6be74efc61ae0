package util;

/**
 * The short text of an error for the statistics tags: its class and message.
 */
public final class ExceptionFormatter {
    private ExceptionFormatter() {
    }

    public static String format(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        String message = throwable.getMessage();
        return message == null ? throwable.getClass().getName() : throwable.getClass().getName() + ": " + message;
    }
}
