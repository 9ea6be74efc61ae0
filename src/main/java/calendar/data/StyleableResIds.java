/*
 * Groups three fixed integer resource ids with three animation ids that are read from the app's R
 * class.
 */
package calendar.data;

public final class StyleableResIds {
    public static final int FirstStyleableId = 2130771994;
    public static final int SecondStyleableId = 2130771999;
    public static final int ThirdStyleableId = 2130772000;
    /**
     * Unlike the literals above, these three follow whatever ids R assigns to the animations.
     */
    public static final int animSlideIn = com.alibaba.cloudmail.R.anim.fragment_enter;
    public static final int animSlideOut = com.alibaba.cloudmail.R.anim.fragment_exit;
    public static final int animStay = com.alibaba.cloudmail.R.anim.fragment_stay;
}
