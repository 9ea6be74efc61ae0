/*
 * Uses the smallest subclass of the header/footer adapter to check how setData, removeItems and
 * addHeaderView map onto item counts and positions. No RecyclerView is attached.
 */
package com.alibaba.mail.base.component.recyclerview.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

/** The header/footer adapter's items follow its positions: headers, then data, then footers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class HFRecyclerAdapterTest {

    /**
     * One item type, empty views and no binding. Items compare by Objects.equals, so equal strings
     * count as the same item.
     */
    private static class Strings extends HFRecyclerAdapter<String> {
        Strings(Context context) {
            super(context);
        }

        @Override public int getItemType(int position) { return 0; }

        @Override public RecyclerView.ViewHolder createItemViewHolder(ViewGroup group, int viewType) {
            return new RecyclerView.ViewHolder(new View(getContext())) { };
        }

        @Override public boolean areContentsTheSame2(Object oldItem, Object newItem) {
            return Objects.equals(oldItem, newItem);
        }

        @Override public void bindItem(RecyclerView.ViewHolder holder, int position) { }
    }

    @Test
    public void removingAnItemDropsEveryCopy() {
        Strings adapter = new Strings(RuntimeEnvironment.getApplication());
        adapter.setData(Arrays.asList("a", "a", "b"));
        adapter.removeItems(Collections.singletonList("a"));
        // Both copies of "a" are removed, leaving only "b"; a count of 1 also shows that no header
        // or footer is counted.
        assertEquals(1, adapter.getItemCount());
        assertEquals("b", adapter.getItem(0));
    }

    @Test
    public void headerAddedAfterDataComesFirst() {
        Context context = RuntimeEnvironment.getApplication();
        Strings adapter = new Strings(context);
        adapter.setData(Collections.singletonList("a"));
        View header = new View(context);
        adapter.addHeaderView(header);
        // getItem returns the header View itself at position 0. The data item moves to position 1
        // even though it was set before the header was added.
        assertSame(header, adapter.getItem(0));
        assertEquals("a", adapter.getItem(1));
    }
}
