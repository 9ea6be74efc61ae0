/*
 * Checks the mail-list home-screen widget from end to end. After logging in through StartHarness,
 * the test refreshes the registered MailList data provider and checks its snippet subjects. It
 * then drives the widget's RemoteViewsService factory to build rows, first with onCreate and then
 * with onDataSetChanged, both of which must come before getCount or getViewAt. Last, it replays a
 * row's tap by filling that row's intent into the package's launch intent, starting it, and
 * checking that the main screen shows that mail.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.appwidget.data.DataProviderType;
import com.alibaba.alimei.ui.library.appwidget.service.MailListRemoteViewsService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

import provider.DataProviderRegistry;
import veldaza.MailListWidgetDataProvider;

/** The home-screen widget's rows are alice's inbox mails, then the "more" row; a row's tap opens the main screen, which shows its mail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class WidgetJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void widgetListsTheInboxThenMore() throws Throwable {
        MainActivity main = harness.logInAsAlice();
        MailListWidgetDataProvider provider =
                (MailListWidgetDataProvider) DataProviderRegistry.getProvider(DataProviderType.MailList);
        provider.refresh();
        StartHarness.settle();
        // Subjects are sorted before comparing, so the assertion does not depend on the order in
        // which the provider returns its snippets.
        assertEquals(List.of("Lunch on Friday?", "Welcome to the team"), provider.getSnippets().stream()
                .map(snippet -> snippet.subject).sorted().collect(Collectors.toList()));

        // The service is built through Robolectric so it has its context. The factory gets an
        // empty Intent, because nothing in it is read here.
        RemoteViewsService service = Robolectric.buildService(MailListRemoteViewsService.class).create().get();
        RemoteViewsService.RemoteViewsFactory rows = service.onGetViewFactory(new Intent());
        rows.onCreate();
        rows.onDataSetChanged();
        // Three rows are expected: the two inbox mails plus the trailing "more" row, whose layout
        // is checked at index 2.
        assertEquals(3, rows.getCount());
        FrameLayout host = new FrameLayout(harness.app);
        View first = rows.getViewAt(0).apply(harness.app, host);
        View second = rows.getViewAt(1).apply(harness.app, host);
        // The two mail rows may come in either order, so the Welcome subject is accepted in either
        // of the first two rows.
        assertTrue("the rows show the subjects",
                StartHarness.shows(first, "Welcome to the team") || StartHarness.shows(second, "Welcome to the team"));
        assertEquals(com.alibaba.cloudmail.R.layout.widget_more_item, rows.getViewAt(2).getLayoutId());

        // the Welcome row's tap: the home screen fills the row's intent into the widget's launch template
        RemoteViews row = rows.getViewAt(StartHarness.shows(first, "Welcome to the team") ? 0 : 1);
        // The row is marked as a collection child, as the home screen does for list rows, so that
        // applying it keeps the row's click response on the view tag read below.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View tapped = row.apply(harness.app, host);
        // The fill-in intent is the first element of the launch options that the tapped view's
        // RemoteResponse gives.
        Intent fillIn = ((RemoteViews.RemoteResponse) tapped.getTag(com.android.internal.R.id.fillInIntent)).getLaunchOptions(tapped).first;
        Intent tap = harness.app.getPackageManager().getLaunchIntentForPackage(harness.app.getPackageName());
        // With no flags, fillIn copies only the fields still unset in the launch intent and merges
        // in the extras, so the launcher component stays and the row's data is added.
        tap.fillIn(fillIn, 0);
        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the application
        // context, not on an activity.
        NewMailNotificationJobTest.assertShowsMail(NewMailNotificationJobTest.routedMainScreen(harness, main,
                () -> harness.app.startActivity(tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))), "Welcome to the team");
    }
}
