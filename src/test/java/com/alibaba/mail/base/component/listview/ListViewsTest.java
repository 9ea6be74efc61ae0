/*
 * Builds both custom list views on a started activity with a null attribute set. It then calls
 * their adapter and long-click methods directly, without laying out any rows.
 */
package com.alibaba.mail.base.component.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The base lists: an adapter's row types reach the list, null clears it, a long press without an adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class ListViewsTest {

    /**
     * Two rows, each of its own view type: getItemViewType returns the position, so types 0 and 1
     * stay within the count of 2.
     */
    private static BaseAdapter twoRowTypes() {
        return new BaseAdapter() {
            @Override public int getCount() { return 2; }
            @Override public Object getItem(int position) { return position; }
            @Override public long getItemId(int position) { return position; }
            @Override public int getViewTypeCount() { return 2; }
            @Override public int getItemViewType(int position) { return position; }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                return new TextView(parent.getContext());
            }
        };
    }

    @Test
    public void animationListKeepsRowTypesAndClearsOnNull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnimationListView list = new AnimationListView(activity, null);
        list.setAdapter(twoRowTypes());
        // The count is read through whatever getAdapter returns, so the check holds even if the
        // list hands back an object other than the adapter it was given.
        assertEquals(2, list.getAdapter().getViewTypeCount());

        list.setAdapter(null);
        assertNull(list.getAdapter());
    }

    @Test
    public void longPressWithoutAdapterIsNotTaken() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonSelectListView list = new CommonSelectListView(activity, null);
        // No adapter was set, and null views with position and id 0 are passed, so the list must
        // decline the long press rather than handle it.
        assertFalse(list.onItemLongClick(null, null, 0, 0));
    }
}
