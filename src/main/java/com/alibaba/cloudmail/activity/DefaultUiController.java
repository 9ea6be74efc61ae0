/*
 * Sends a picked message to its view and ties the message view's finish signals to closing the
 * host. openMessage builds a MessageViewFragment for the id; inside a MessageViewActivity it swaps
 * that fragment in, and from any other host it starts that activity instead. installFragment and
 * uninstallFragment work as a pair: the first gives a MessageViewFragment a callback that finishes
 * the host, the second removes it again.
 */
package com.alibaba.cloudmail.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.cloudmail.MessageListContext;

/**
 * The one-pane controller: a message opens in the message view activity's own container, and the
 * message view closes its activity when it has nothing (more) to show.
 */
public class DefaultUiController extends UIControllerBase {

    public DefaultUiController(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void openMessage(MessageListContext listContext, long messageId) {
        MessageViewFragment fragment = MessageViewFragment.newInstanceForMessageId(messageId);
        fragment.setMessageListContext(listContext);
        if (activity instanceof MessageViewActivity) {
            ((MessageViewActivity) activity).showFragment(fragment);
        } else if (activity != null) {
            // From another host, the account and mailbox ids come from the list context, or -1 for
            // each when it is null.
            MessageViewActivity.start(activity, listContext == null ? -1L : listContext.accountId,
                    listContext == null ? -1L : listContext.mailboxId, messageId);
        }
    }

    @Override
    public void installFragment(Fragment fragment) {
        if (fragment instanceof MessageViewFragment) {
            ((MessageViewFragment) fragment).setCallback(new MessageViewFragment.Callback() {
                @Override
                public void onFragmentFinish() {
                    finishHost();
                }

                @Override
                public void onMessageRemoved() {
                    finishHost();
                }

                @Override
                public void onActionSelected(int action) {
                }

                @Override
                public void onMeetingStart(long startTime) {
                }
            });
        }
    }

    private void finishHost() {
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void uninstallFragment(Fragment fragment) {
        // Dropping the callback means a fragment whose view is gone can no longer finish this
        // host.
        if (fragment instanceof MessageViewFragment) {
            ((MessageViewFragment) fragment).setCallback(null);
        }
    }
}
