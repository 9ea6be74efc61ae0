/*
 * Names three layout resource ids of the calendar day popup: the popup itself, a detail item and a
 * detail footer.
 */
package res;

import com.alibaba.cloudmail.R;

/** Layouts of the calendar day popup. */
public final class LayoutResIds {
    public static final int detailFooter = R.layout.calendar_detail_footer;
    public static final int detailItem = R.layout.calendar_detail_item;
    public static final int detailPopup = R.layout.calendar_detail_popup;

    private LayoutResIds() {
    }
}
