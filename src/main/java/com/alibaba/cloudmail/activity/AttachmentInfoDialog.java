/*
 * Shows an alert about an attachment, with its content picked from a bit mask of validation flags.
 * newInstance tests the bits in a fixed order and keeps the title, message and optional settings
 * action of the first bit that is set. It stores them in the fragment arguments, and
 * onCreateDialog reads those keys back to build the dialog, so the content survives fragment
 * recreation. The dialog always has an OK button. A second button that starts the stored intent is
 * added only when both action text and intent were set.
 */
package com.alibaba.cloudmail.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.cloudmail.R;

public class AttachmentInfoDialog extends DialogFragment {
  public static AttachmentInfoDialog newInstance(final Context context, final int validation) {
    String title = null;
    String message = null;
    String actionText = null;
    Intent actionIntent = null;

    final Resources res = context.getResources();
    // These defaults apply when none of the tested bits is set: for example, validation 0 or 0x40
    // gives the default title, the unknown message and no action button.
    title = res.getString(R.string.attachment_info_dialog_default_title);
    message = res.getString(R.string.attachment_info_unknown);
    // The validation flags are checked in order of priority
    if ((validation & 1) != 0) {
      // Only the first matching bit counts: validation 0x0A has bits 8 and 2 set, but bit 8 is
      // tested first, so the sideload message and the security-settings action are shown and the
      // Wi-Fi title never applies.
      message = res.getString(R.string.attachment_info_malware);
    } else if ((validation & 0x20) != 0) {
      message = res.getString(R.string.attachment_info_policy);
    } else if ((validation & 4) != 0) {
      message = res.getString(R.string.attachment_info_no_intent);
    } else if ((validation & 8) != 0) {
      message = res.getString(R.string.attachment_info_sideload_disabled);
      actionText = res.getString(R.string.attachment_info_application_settings);
      actionIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
      actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    } else if ((validation & 0x10) != 0) {
      message = res.getString(R.string.attachment_info_apk_install_disabled);
    } else if ((validation & 2) != 0) {
      // This is the only branch that replaces the default title.
      title = res.getString(R.string.attachment_info_dialog_wifi_title);
      message = res.getString(R.string.attachment_info_wifi_only);

      actionText = res.getString(R.string.attachment_info_wifi_settings);
      actionIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
      actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    final AttachmentInfoDialog fragment = new AttachmentInfoDialog();
    final Bundle args = new Bundle();
    // These keys must match the ones read in onCreateDialog; the action text and intent stay null
    // unless a branch set them.
    args.putString("title", title);
    args.putString("body_text", message);
    args.putString("action_text", actionText);
    args.putParcelable("action_intent", actionIntent);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final Bundle args = getArguments();
    final FragmentActivity parent = this.getActivity();
    final String title = args.getString("title");
    final String message = args.getString("body_text");
    final String actionText = args.getString("action_text");
    final Intent actionIntent = (Intent) args.getParcelable("action_intent");

    // One listener serves both buttons and tells them apart by the which value.
    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
          AttachmentInfoDialog.this.startActivity(actionIntent);
          break;
        case DialogInterface.BUTTON_NEUTRAL:
          dialog.dismiss();
        }
      }
    };

    final AlertDialog.Builder b = new AlertDialog.Builder(parent);
    b.setTitle(title);
    b.setMessage(message);
    b.setNeutralButton(R.string.okay_action, listener);
    // Without both values no positive button is added, so BUTTON_POSITIVE, and its startActivity
    // call, can only fire with a non-null intent.
    if (actionText != null && actionIntent != null) {
      b.setPositiveButton(actionText, listener);
    }
    return b.show();
  }
}
