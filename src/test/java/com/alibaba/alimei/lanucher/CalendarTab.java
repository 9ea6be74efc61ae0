package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.fragment.HomeFragment;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.ui.calendar.library.activity.EditEventActivity;
import com.alibaba.alimei.ui.calendar.library.fragment.AllInOneFragment;
import com.alibaba.android.calendarui.widget.weekview.WeekView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import calendar.data.CalendarDataCenter;

/** The calendar jobs' steps on the main screen (the calendar *JobTest classes share them). */
public final class CalendarTab {

    private CalendarTab() {
    }

    /** Selects the home pager's calendar page, as the tab click does. */
    public static AllInOneFragment open(MainActivity main) {
        HomeFragment home = find(main.getSupportFragmentManager(), HomeFragment.class);
        assertNotNull("home", home);
        home.setCurrentPage(1);
        StartHarness.settle();
        AllInOneFragment tab = find(home.getChildFragmentManager(), AllInOneFragment.class);
        assertNotNull("calendar page", tab);
        return tab;
    }

    /** "+" on the calendar page opens the new event's editor. */
    public static EditEventActivity newEvent(StartHarness harness, MainActivity main) throws Exception {
        AllInOneFragment tab = open(main);
        assertTrue("+", StartHarness.clickText(tab.getView(), "+"));
        StartHarness.settle();
        return harness.followTo(main, EditEventActivity.class);
    }

    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The event of this title that the tab's cache holds from a week back to a week ahead. */
    public static EventInstanceModel eventOfWeek(String title) {
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        from.add(Calendar.DATE, -7);
        long start = from.getTimeInMillis();
        long end = start + 15L * 24 * 3600 * 1000;
        List<EventInstanceModel> events = CalendarDataCenter.INSTANCE.queryEvents(start, end);
        if (events == null) {
            StartHarness.settle();
            events = CalendarDataCenter.INSTANCE.queryEvents(start, end);
        }
        List<String> titles = new ArrayList<>();
        if (events != null) {
            for (EventInstanceModel e : events) {
                if (title.contentEquals(e.title)) {
                    return e;
                }
                titles.add(String.valueOf(e.title));
            }
        }
        throw new AssertionError("no event " + title + " in " + titles);
    }

    /** The tab's day/week view (shown unless the month mode is on). */
    public static WeekView weekView(View root) {
        if (root instanceof WeekView) {
            return (WeekView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                WeekView found = weekView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the view draws a chip of this title (a narrow week column wraps it over the chip's lines: its first four letters at least). */
    public static boolean drawsChip(View view, String title) {
        return String.join("", drawnTexts(view)).contains(title.substring(0, Math.min(4, title.length())));
    }

    /** The texts the view draws (event chips' titles among them), as a device would draw it. */
    public static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
                super.drawText(text, start, end, x, y, paint);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return texts;
    }
}
