package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.fragment.HomeFragment;
import com.alibaba.alimei.ui.calendar.library.fragment.AllInOneFragment;
import com.alibaba.alimei.ui.library.activity.MailAccountSortActivity;
import com.alibaba.alimei.ui.library.adapter.MailAccountSortRecyclerAdapter;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.ui.library.biz.MailAccountListView;
import com.alibaba.alimei.ui.library.biz.MailFolderListView;
import com.alibaba.alimei.ui.library.biz.MailMenuAccountHeaderView;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.android.dingtalk.widget.DrawerPanelWrapperLayout;
import com.alibaba.cloudmail.R;
import com.alibaba.mail.base.SingletonHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import app.account4.MailFacade;

import standin.mailserver.MailStore;

/**
 * The mail tab's avatar opens the drawer, whose account header shows the account list; its add
 * row logs bob in and makes him the current account (the drawer's inbox then lists his mail), alice's
 * row switches back to her (the list shows her inbox at once), and the list's header opens the
 * account sort page. The bottom tabs stay on the page picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class AccountsJobTest {

    private static final String BOB = "bob@example.com";

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void tabsStayAndAccountsAddSwitchAndSort() throws Exception {
        harness.server.store().addMail(BOB, "inbox", new MailStore.Addr(StartHarness.ALICE, "Alice"),
                List.of(new MailStore.Addr(BOB, "Bob")), "For Bob only", "<p>hi</p>", System.currentTimeMillis(), false);
        MainActivity main = harness.logInAsAlice();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);

        // the bottom bar's tabs stay on the page picked
        HomeFragment home = CalendarTab.find(main.getSupportFragmentManager(), HomeFragment.class);
        View tabs = main.findViewById(R.id.homepager_indicator);
        tapTab(main, tabs, "Calendar");
        assertEquals(1, home.getCurrentPageIndex());
        assertTrue(CalendarTab.find(home.getChildFragmentManager(), AllInOneFragment.class).getView().isShown());
        tapTab(main, tabs, "Mail");
        assertEquals(0, home.getCurrentPageIndex());
        List<String> aliceMail = MailScreens.listedSubjects(list);
        assertFalse(aliceMail.isEmpty());

        // the account list's last row adds an account through the login screen; bob becomes current
        ListView rows = openAccountList(main, list);
        assertEquals(3, rows.getAdapter().getCount());
        assertTrue(rows.getAdapter().getItem(2) instanceof SingletonHolder);
        click(rows, 2);
        Activity login = harness.follow(main).get();
        StartHarness.logIn(login, BOB, "bob-pass");
        frames(main);
        assertTrue(login.isFinishing());
        assertEquals(BOB, MailFacade.getAccountApi().getCurrentAccountName());

        // the drawer's folder list is bob's now: his inbox lists his mail
        openDrawer(main, list);
        MailFolderListView folders = MailScreens.find(menu(main), MailFolderListView.class);
        assertTrue(folders.isShown());
        click(folders, inboxRow(folders));
        frames(main);
        assertEquals(List.of("For Bob only"), MailScreens.listedSubjects(list));

        // alice's row switches back to her: the list shows her inbox at once
        rows = openAccountList(main, list);
        assertEquals(StartHarness.ALICE, ((UserAccountModel) rows.getAdapter().getItem(1)).accountName);
        assertEquals(BOB, ((UserAccountModel) rows.getAdapter().getItem(2)).accountName);
        click(rows, 1);
        frames(main);
        assertEquals(StartHarness.ALICE, MailFacade.getAccountApi().getCurrentAccountName());
        assertFalse(drawer(main).isPanelOpen(Gravity.START));
        assertEquals(aliceMail, MailScreens.listedSubjects(list));

        // the list's header opens the sort page; bob dragged above alice and Done: the drawer lists bob first
        click(openAccountList(main, list), 0);
        MailAccountSortActivity sort = harness.followTo(main, MailAccountSortActivity.class);
        RecyclerView sorted = MailScreens.find(sort.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(2, sorted.getAdapter().getItemCount());
        ((MailAccountSortRecyclerAdapter) sorted.getAdapter()).moveItem(1, 0);
        assertTrue(StartHarness.clickText(sort.getWindow().getDecorView(), "Done"));
        StartHarness.settle();
        assertTrue(sort.isFinishing());
        frames(main);
        rows = MailScreens.find(MailScreens.find(menu(main), MailAccountListView.class), ListView.class);
        assertEquals(BOB, ((UserAccountModel) rows.getAdapter().getItem(1)).accountName);
        assertEquals(StartHarness.ALICE, ((UserAccountModel) rows.getAdapter().getItem(2)).accountName);
    }

    /** Taps the bottom bar's tab that shows the label. */
    private static void tapTab(MainActivity main, View tabs, String label) {
        View tab = textView(tabs, label);
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        assertTrue(tab.performClick());
        frames(main);
    }

    private static View textView(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = textView(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int inboxRow(ListView folders) {
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            Object item = folders.getAdapter().getItem(i);
            if (item instanceof FolderModel && ((FolderModel) item).isInboxFolder()) {
                return i;
            }
        }
        throw new AssertionError("no inbox in the drawer");
    }

    private static View menu(MainActivity main) {
        return main.findViewById(ResourceIds.slideMenuContainer);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Taps the mail tab's avatar, then the drawer's account header; returns the account list's rows. */
    private static ListView openAccountList(MainActivity main, MailListFragmentEx list) {
        openDrawer(main, list);
        tap(MailScreens.find(menu(main), MailMenuAccountHeaderView.class));
        frames(main);
        MailAccountListView accounts = MailScreens.find(menu(main), MailAccountListView.class);
        assertTrue(accounts.isShown());
        return MailScreens.find(accounts, ListView.class);
    }

    private static void openDrawer(MainActivity main, MailListFragmentEx list) {
        assertTrue(list.getActivity().findViewById(ResourceIds.avatar).performClick());
        frames(main);
        assertTrue(drawer(main).isPanelOpen(Gravity.START));
        assertTrue(menu(main).isShown());
    }

    private static void click(ListView rows, int position) {
        MailScreens.tapPosition(rows, position);
        StartHarness.settle();
    }

    private static DrawerPanelWrapperLayout drawer(MainActivity main) {
        return main.findViewById(R.id.drawer_layout);
    }

    /**
     * A device's frames for half a second: the drawer slides in computeScroll, which only drawing
     * calls (Robolectric draws no frames of its own).
     */
    private static void frames(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        StartHarness.settle();
    }
}
