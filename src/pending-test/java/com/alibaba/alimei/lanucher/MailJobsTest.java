package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.activity.Welcome;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.adapter.CMailRecyclerListAdapter;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail jobs (J8 to J18) from the app's start: alice logs in on the launcher against the
 * stand-in mail server, then uses the mail tab of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class, sdk = 35)
public class MailJobsTest {

    private StartHarness harness;

    @Before
    public void startServer() throws Exception {
        harness = new StartHarness();
    }

    @After
    public void stopServer() {
        harness.stop();
    }

    /** J8: the mail tab lists alice's inbox as synced from the server. */
    @Test
    public void inboxListsServerMail() throws Exception {
        MainActivity main = logInAsAlice();
        StartHarness.settle();
        MailListFragmentEx list = findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        assertNotNull("no mail tab", list);
        CMailRecyclerListAdapter adapter = list.getActiveAdapter();
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MailSnippetModel) {
                subjects.add(((MailSnippetModel) item).subject);
            }
        }
        assertTrue(subjects.contains("Welcome to the team"));
    }

    private MainActivity logInAsAlice() throws Exception {
        ActivityController<Welcome> welcome = harness.launch();
        harness.agree(welcome.get());
        Activity login = harness.follow(welcome.get()).get();
        StartHarness.logIn(login, StartHarness.ALICE, StartHarness.ALICE_PASSWORD);
        return harness.followTo(login, MainActivity.class);
    }

    static <T extends Fragment> T findFragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                T inner = findFragment(fragment.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
