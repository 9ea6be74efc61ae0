package app.util6;

/**
 * Writes a count as the text value of a monitor dimension (the mail list load reports how many
 * mails the database holds).
 */
public class CountFormatter {
    private CountFormatter() {
    }

    public static String format(long count) {
        return String.valueOf(count);
    }
}
