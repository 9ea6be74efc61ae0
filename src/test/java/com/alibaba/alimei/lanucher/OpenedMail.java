package com.alibaba.alimei.lanucher;

import android.view.View;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;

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

    /** The first view of the type under the root. */
    static <T extends View> T find(View root, Class<T> type) {
        return MailScreens.find(root, type);
    }
}
