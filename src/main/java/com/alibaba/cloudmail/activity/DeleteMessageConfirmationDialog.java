package com.alibaba.cloudmail.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.alibaba.cloudmail.R;

/**
 * This dialog shows a confirmation box asking the user for confirmation of a deletion action.  If
 * confirmed, the dialog notifies the target activity (or fragment, if one is set).
 */
public class DeleteMessageConfirmationDialog extends DialogFragment implements
        DialogInterface.OnClickListener {

    public interface Callback {
        public void onDeleteConfirmed();
    }

    /**
     * Factory method that generates a new DeleteMessageConfirmation dialog
     *
     * @param numMessages Total number of messages
     * @param target fragment to invoke when the user confirms a deletion
     */
    public static DeleteMessageConfirmationDialog newInstance(int numMessages,
            Fragment target) {
        DeleteMessageConfirmationDialog dialog = new DeleteMessageConfirmationDialog();
        Bundle args = new Bundle();
        // The count selects the plural form of the confirmation text.
        args.putInt("count_messages", numMessages);
        dialog.setArguments(args);
        // Without a target fragment, a confirmation goes to the host activity instead.
        if (target != null) {
            dialog.setTargetFragment(target, 0);
        }
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read back from the arguments so the count survives recreation of the dialog.
        int numMessages = getArguments().getInt("count_messages");
        Context context = getActivity();
        Resources res = context.getResources();
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(res.getString(R.string.message_delete_dialog_title))
            .setMessage(res.getQuantityString(R.plurals.message_delete_confirm, numMessages))
            .setPositiveButton(R.string.okay_action, this)
            .setNegativeButton(R.string.cancel_action, null);
        return b.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonId) {
        switch (buttonId) {
            case DialogInterface.BUTTON_POSITIVE:
                // Whichever receives the callback must implement Callback, or this cast throws
                // ClassCastException.
                Callback target = (Callback) getTargetFragment();
                if (target == null) {
                    target = (Callback) getActivity();
                }
                target.onDeleteConfirmed();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
