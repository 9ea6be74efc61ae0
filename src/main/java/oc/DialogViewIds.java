package oc;

import com.alibaba.cloudmail.R;

/** View ids of the rationale dialog (the two-button dialog layout of the Alilang dialogs). */
public final class DialogViewIds {
    public static final int title = R.id.note_title;
    public static final int message = R.id.alilang_dialog_message;
    public static final int positiveButton = R.id.alilang_dialog_secondary_button;
    public static final int negativeButton = R.id.alilang_dialog_primary_button;

    private DialogViewIds() {
    }
}
