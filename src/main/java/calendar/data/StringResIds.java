/*
 * Holds two string resource ids as fixed integer literals.
 */
package calendar.data;

public final class StringResIds {
    public static final int FirstStringId = 2131886342;
    public static final int SecondStringId = 2131886343;
}
