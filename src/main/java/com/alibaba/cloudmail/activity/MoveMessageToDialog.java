/*
 * Lets the user choose a destination folder for a set of messages given by server id. When the
 * dialog is built it starts loader 2, whose background task checks that all found messages share
 * one account and one source mailbox, that the account can move messages, and that the mailbox is
 * syncable; on failure it shows a toast and both ids come back as -1. On success loader 1 loads
 * the candidate folders into the adapter, and the dialog stays hidden until that first cursor
 * arrives. Picking a row hands the mailbox id and the server ids to the target fragment, which
 * must implement Callback. The static sInstance keeps one live dialog, and attaching a new one
 * dismisses the old one.
 */
package com.alibaba.cloudmail.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.alibaba.cloudmail.R;
import com.android.emailcommon.EmailConfig;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

public class MoveMessageToDialog extends DialogFragment implements DialogInterface.OnClickListener {
  /**
   * Result of MoveTargetLoader; -1 in either field means the move cannot go ahead and the dialog
   * closes.
   */
  private static final class MoveTarget {
    private final long accountId;
    private final long mailboxId;

    private MoveTarget(long accountId, long mailboxId) {
        this.accountId = accountId;
        this.mailboxId = mailboxId;
    }
}

private static final class MoveTargetLoader extends AsyncTaskLoader {
    private final Activity activity;
    private final String[] serverIds;

    public MoveTargetLoader(Activity activity, String[] serverIds) {
        super(activity);
        this.activity = activity;
        this.serverIds = serverIds;
    }

    @Override
    protected final void onStartLoading() {
        // Cancelling first means each start throws away any load still running and queries again
        // from scratch.
        cancelLoad();
        forceLoad();
    }

    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected final void onReset() {
        stopLoading();
    }

    @Override
    public final Object loadInBackground() {
        // -1 means both "no message seen yet" and the failure result, so if no server id resolves
        // to a message the result is (-1, -1).
        long accountId = -1;
        long mailboxId = -1;
        final Context context = getContext();
        // The first message found fixes the account and mailbox, and every later one must match
        // both. For example, ids a, b, c where c is in another mailbox give a toast and a result
        // of (-1, -1). Ids with no stored message are skipped.
        for (final String serverId : serverIds) {
            final EmailContent.Message msg = EmailContent.Message.restoreMessageWithServerId(context, serverId);
            if (msg == null) {
                continue;
            }

            if (accountId == -1) {
                accountId = msg.accountKey;
                final Account account = Account.restoreAccountWithId(context, accountId);
                if (!account.supportsMoveMessages(context)) {
                    Utility.showToast(activity, R.string.cannot_move_protocol_not_supported_toast);
                    // mailboxId has not been assigned yet, so it is still -1 and the result is
                    // (-1, -1).
                    accountId = -1;
                    break;
                }

                mailboxId = msg.mailboxKey;
                final Mailbox mailbox = Mailbox.restoreMailbox(context, mailboxId);
                if (!mailbox.isSyncable()) {
                    Utility.showToast(activity, R.string.cannot_move_special_mailboxes_toast);
                    accountId = -1;
                    mailboxId = -1;
                    break;
                }
            } else if (msg.accountKey != accountId || msg.mailboxKey != mailboxId) {
                Utility.showToast(activity, R.string.cannot_move_multiple_accounts_toast);
                accountId = -1;
                mailboxId = -1;
                break;
            }
        }

        return new MoveTarget(accountId, mailboxId);
    }
}

public interface Callback {
    void onMessagesMoved(long mailboxId, String[] serverIds);
}

/**
 * Fills the folder adapter from loader 1, which is only started after the move target is known.
 */
private final class FolderCursorCallbacks implements LoaderManager.LoaderCallbacks {
    @Override
    public final void onLoadFinished(Loader l, Object data) {
        final Cursor cursor = (Cursor) data;
        // A load can be delivered after onDestroy, and the adapter and dialog must not be touched
        // then.
        if (destroyed) {
            return;
        }

        // Only the first cursor shows the dialog that onStart hid; later reloads just swap the
        // data in.
        final boolean startEmpty = folderAdapter.getCursor() == null;
        folderAdapter.swapCursor(cursor);
        if (startEmpty && isAdded()) {
            getDialog().show();
        }
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final Context context = getActivity().getApplicationContext();
        // Reads the accountId and mailboxId fields that TargetCallbacks sets just before it starts
        // this loader.
        return MoveFolderAdapter.createMailboxLoader(context, accountId, mailboxId);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        folderAdapter.swapCursor(null);
    }
}

private final class TargetCallbacks implements LoaderManager.LoaderCallbacks {
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        final MoveTarget target = (MoveTarget) data;
        if (destroyed) {
            return;
        }

        if (target == null || target.accountId == -1 || target.mailboxId == -1) {
            dismissDelayed();
            return;
        }

        accountId = target.accountId;
        mailboxId = target.mailboxId;
        // Loader 1 has to start after the two fields above are assigned, because its
        // onCreateLoader reads them.
        getLoaderManager().initLoader(1, null, new FolderCursorCallbacks());
    }

    @Override
    public final Loader<MoveTarget> onCreateLoader(int id, Bundle args) {
        return new MoveTargetLoader(getActivity(), serverIds);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }
}

private MoveFolderAdapter folderAdapter;
private boolean destroyed;
private long accountId;
private long mailboxId;
private String[] serverIds;
static MoveMessageToDialog sInstance;

@Override
public void onCreate(Bundle savedInstanceState) {
    if (EmailConfig.debugEnabled) {
        Log.d("Email", this + " onCreate  target=" + getTargetFragment());
    }
    super.onCreate(savedInstanceState);

    // The key is read exactly as "sever_ids", so whoever creates this fragment must use the same
    // spelling.
    serverIds = this.getArguments().getStringArray("sever_ids");
}

@Override
public void onDestroy() {
    // Set before super so that loader results and posted dismissals arriving later see it and do
    // nothing.
    destroyed = true;
    super.onDestroy();
}

@Override
public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Activity activity = getActivity();
    final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(
            activity.getResources().getString(R.string.move_to_folder_dialog_title));

    folderAdapter = new MoveFolderAdapter(activity);
    // -1 leaves no row checked; each row's adapter id is later used as the target mailbox id.
    builder.setSingleChoiceItems(folderAdapter, -1, this);

    getLoaderManager().initLoader(2, null, new TargetCallbacks());

    return builder.create();
}

@Override
public void onStart() {
    super.onStart();
    // Keeps the dialog out of sight until the folder list has loaded; FolderCursorCallbacks shows
    // it again.
    if (folderAdapter.getCursor() == null) {
        getDialog().hide();
    }
}

@Override
public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (sInstance != null) {
        sInstance.dismissDelayed();
    }
    sInstance = this;
}

@Override
public void onDetach() {
    super.onDetach();
    // Only clears the field if it still points here, so a newer dialog that already took its place
    // stays registered.
    if (sInstance == this) {
        sInstance = null;
    }
}

@Override
public void onClick(DialogInterface dialog, int which) {
    final long mailboxId = folderAdapter.getItemId(which);
    ((Callback) getTargetFragment()).onMessagesMoved(mailboxId, serverIds);
    dismiss();
}

/**
 * Dismisses on the main thread later; dismissAllowingStateLoss lets this run even after state is
 * saved, and the destroyed check skips a fragment that is already gone.
 */
private void dismissDelayed() {
    Utility.getMainThreadHandler().post(new Runnable() {
        public final void run() {
            if (!destroyed) {
                dismissAllowingStateLoss();
            }
        }
    });
}
}
