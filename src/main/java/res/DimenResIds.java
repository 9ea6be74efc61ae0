/*
 * Maps the eleven dimension resource ids of the calendar day popup, all prefixed calendar_popup in
 * R, to short field names. The fields store ids only, so a size change belongs in the dimension
 * resources rather than in this class.
 */
package res;

import com.alibaba.cloudmail.R;

/** Sizes of the calendar day popup. */
public final class DimenResIds {
    public static final int createTextSize = R.dimen.calendar_popup_createTextSize;
    public static final int emptyTextSize = R.dimen.calendar_popup_emptyTextSize;
    /**
     * The corner radius and the two shadow entries that follow are ids as well; turning them into
     * pixels takes a Resources call.
     */
    public static final int popupCornerRadius = R.dimen.calendar_popup_popupCornerRadius;
    public static final int popupShadowOffset = R.dimen.calendar_popup_popupShadowOffset;
    public static final int popupShadowRadius = R.dimen.calendar_popup_popupShadowRadius;
    public static final int subtitleTextSize = R.dimen.calendar_popup_subtitleTextSize;
    public static final int tagTextSize = R.dimen.calendar_popup_tagTextSize;
    public static final int timeTextSize = R.dimen.calendar_popup_timeTextSize;
    public static final int titleStarPaddingTop = R.dimen.calendar_popup_titleStarPaddingTop;
    public static final int titleTextSize = R.dimen.calendar_popup_titleTextSize;
    public static final int weatherIconSize = R.dimen.calendar_popup_weatherIconSize;

    private DimenResIds() {
    }
}
