package resources;

import com.alibaba.cloudmail.R;

/** Layouts of the feedback end dialog. */
public final class LayoutIds {
    public static final int feedbackEndDialogContent = R.layout.feedback_end_dialog_content;

    private LayoutIds() {
    }
}
