/*
 * Names six view ids of the feedback end dialog, whose layout id is held in resources.LayoutIds.
 * Each id resolves only within a view tree that declares it.
 */
package resources;

import com.alibaba.cloudmail.R;

/** View ids of the feedback end dialog. */
public final class ViewIds {
    public static final int checkIconContainer = R.id.feedback_end_check_icon_container;
    public static final int closeIconContainer = R.id.feedback_end_close_icon_container;
    public static final int confirmButton = R.id.feedback_end_confirm_button;
    public static final int endText = R.id.feedback_end_end_text;
    public static final int endTitle = R.id.feedback_end_end_title;
    public static final int successIconContainer = R.id.feedback_end_success_icon_container;

    private ViewIds() {
    }
}
