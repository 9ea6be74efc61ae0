package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.appwidget.data.DataProviderType;
import com.alibaba.alimei.ui.library.appwidget.provider.MailListWidgetProvider;
import com.alibaba.alimei.ui.library.appwidget.service.MailListRemoteViewsService;

import com.alibaba.cloudmail.R;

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

/** J25: the home-screen widget's rows are alice's inbox mails, then the "more" row; a row's tap opens its mail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class WidgetJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void widgetListsTheInboxThenMore() throws Exception {
        MainActivity main = harness.logInAsAlice();
        MailListWidgetDataProvider provider =
                (MailListWidgetDataProvider) DataProviderRegistry.getProvider(DataProviderType.MailList);
        provider.refresh();
        StartHarness.settle();
        assertEquals(List.of("Lunch on Friday?", "Welcome to the team"), provider.getSnippets().stream()
                .map(snippet -> snippet.subject).sorted().collect(Collectors.toList()));

        RemoteViewsService service = Robolectric.buildService(MailListRemoteViewsService.class).create().get();
        RemoteViewsService.RemoteViewsFactory rows = service.onGetViewFactory(new Intent());
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals(3, rows.getCount());
        FrameLayout host = new FrameLayout(harness.app);
        View first = rows.getViewAt(0).apply(harness.app, host);
        View second = rows.getViewAt(1).apply(harness.app, host);
        assertTrue("the rows show the subjects",
                StartHarness.shows(first, "Welcome to the team") || StartHarness.shows(second, "Welcome to the team"));
        assertEquals(com.alibaba.cloudmail.R.layout.widget_more_item, rows.getViewAt(2).getLayoutId());

        // a row's tap on the home screen's widget opens the main screen on its mail
        AppWidgetManager widgets = AppWidgetManager.getInstance(harness.app);
        int widget = shadowOf(widgets).createWidget(MailListWidgetProvider.class, R.layout.alm_mail_list_widget);
        ListView list = shadowOf(widgets).getViewFor(widget).findViewById(R.id.widget_mail_list);
        list.setAdapter(new ArrayAdapter<Object>(harness.app, 0, new Object[] {rows}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return rows.getViewAt(position).apply(harness.app, parent);
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String subject = StartHarness.shows(list.getChildAt(0), "Welcome to the team") ? "Welcome to the team" : "Lunch on Friday?";
        assertTrue(list.performItemClick(list.getChildAt(0), 0, 0));
        assertTrue(StartHarness.shows(NewMailNotificationJobTest.openedMail(harness, main), subject));
    }
}
