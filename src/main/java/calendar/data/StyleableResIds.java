package calendar.data;

/**
 * These are compile-time constants, so callers inline them and must be recompiled after any
 * change.
 */
public final class StyleableResIds {
    public static final int FirstStyleableId = 2130771994;
    public static final int SecondStyleableId = 2130771999;
    public static final int ThirdStyleableId = 2130772000;
}
