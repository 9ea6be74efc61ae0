package com.alibaba.alimei.lanucher;

import android.app.Activity;
import android.view.View;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MailParticipantActivity;
import com.alibaba.alimei.ui.library.biz.MailFolderListView;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.cloudmail.R;

/** The mail job tests' way into one mail: tap its row on the mail tab, as ReadMailJobTest does. */
final class OpenedMail {

    private OpenedMail() {
    }

    /** Taps the mail's row on the main screen's mail tab and returns the detail page it opens. */
    static MailDetailFragmentEx open(MainActivity main, String subject) {
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        View row = MailScreens.scrollToRow(list, subject);
        if (row == null) {
            throw new AssertionError("no row of " + subject);
        }
        row.performClick();
        StartHarness.settle();
        MailDetailFragmentEx detail = MailScreens.findFragment(main.getSupportFragmentManager(), MailDetailFragmentEx.class);
        if (detail == null) {
            throw new AssertionError("no detail page of " + subject);
        }
        return detail;
    }

    /** Sent in the drawer, the mail's row, its recipients row: the participants screen. */
    static MailParticipantActivity sentParticipants(StartHarness harness, MainActivity main, String subject) throws Exception {
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        list.getActivity().findViewById(ResourceIds.title).performClick();
        StartHarness.settle();
        if (!MailScreens.tapRow(find(main.getWindow().getDecorView(), MailFolderListView.class), "Sent")) {
            throw new AssertionError("no Sent in the drawer");
        }
        StartHarness.settle();
        open(main, subject).getView().findViewById(R.id.participants).performClick();
        StartHarness.settle();
        return harness.followTo(main, MailParticipantActivity.class);
    }

    /** The first view of the type under the root. */
    static <T extends View> T find(View root, Class<T> type) {
        return MailScreens.find(root, type);
    }
}
