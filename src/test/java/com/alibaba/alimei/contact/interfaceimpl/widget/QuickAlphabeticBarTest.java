/*
 * Drives QuickAlphabeticBar with synthetic touch-down events and records the positions it passes
 * to setSelectionFromTop. The list under test has one header view and ten rows. The bar is laid
 * out 300 pixels tall with three letters, and its section map gives positions for two of them.
 */
package com.alibaba.alimei.contact.interfaceimpl.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The index bar of the contact lists: touching a letter jumps to that letter's section. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class QuickAlphabeticBarTest {

    /** Records where the bar asks the list to scroll. */
    static class RecordingListView extends ListView {
        /**
         * Positions are stored in the order the bar asked for them.
         */
        final List<Integer> selections = new ArrayList<>();

        RecordingListView(Context context) {
            super(context);
        }

        @Override
        public void setSelectionFromTop(int position, int y) {
            selections.add(position);
            // The list still scrolls normally; the position is only recorded on the way.
            super.setSelectionFromTop(position, y);
        }
    }

    private static void touch(View bar, float y) {
        long now = SystemClock.uptimeMillis();
        // x = 5 lies inside the 20-pixel-wide bar; y alone picks the letter. The final argument is
        // a meta state of 0.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0);
        // Calls onTouchEvent directly, so no window or touch dispatch is needed.
        bar.onTouchEvent(down);
        down.recycle();
    }

    @Test
    public void touchingALetterScrollsToItsSectionPastTheHeaders() {
        Context context = RuntimeEnvironment.getApplication();
        RecordingListView list = new RecordingListView(context);
        list.addHeaderView(new View(context));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            rows.add("row" + i);
        }
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));

        QuickAlphabeticBar bar = new QuickAlphabeticBar(context, null);
        // With 300 pixels split evenly over three letters, y = 250 falls on "B", y = 150 on "A"
        // and y = 10 on "#", as the test's own comment states.
        bar.setLetters(new String[] {"#", "A", "B"});
        Map<String, Integer> sections = new HashMap<>();
        sections.put("#", 0);
        sections.put("B", 6);
        // "A" has no entry, so touching it must not scroll.
        bar.setAlphaIndexer(sections);
        bar.setListView(list);
        // layout() gives the bar its size without attaching it to a window, which is what lets a y
        // position map to a letter.
        bar.layout(0, 0, 20, 300);

        touch(bar, 250);
        touch(bar, 150);
        touch(bar, 10);

        // "B" is row 6 behind one header; "A" has no section and does not scroll; "#" is row 0.
        assertEquals(2, list.selections.size());
        // The bar adds the header count to the section position: "B" at 6 becomes 7 and "#" at 0
        // becomes 1.
        assertEquals(7, (int) list.selections.get(0));
        assertEquals(1, (int) list.selections.get(1));
    }
}
