/*
 * Shows 100 rows labelled "1" to "100" in a CommonSelectListView that is built in code and used as
 * the whole content view. NumberAdapter is a SelectableAdapter keyed by each row's own string, and
 * it renders each row as a centered TextView reused through a view holder. Most of the selection
 * callbacks are empty; onSelectStart turns the adapter's selection mode on three seconds after it
 * runs.
 */
package com.alibaba.mail.base.test;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.component.listview.CommonSelectListView;
import selection.SelectableAdapter;

import java.util.ArrayList;
import java.util.List;

public class SecondActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final CommonSelectListView listView = new CommonSelectListView(SecondActivity.this, null);
        listView.setBackgroundColor(Color.WHITE);
        // 设置内容区域
        setContentView(listView);

        final NumberAdapter adapter = new NumberAdapter(SecondActivity.this);
        List<String> data = new ArrayList<>();
        // i runs from 0 to 99 and i+1 shifts the labels to start at "1", giving 100 distinct
        // strings.
        for (int i = 0; i < 100; i++) {
            data.add(String.valueOf(i+1));
        }
        adapter.setItems(data);

        listView.setAdapter(adapter);
        // 设置监听器
        listView.setSelectListener(new CommonSelectListView.SelectListener() {

            // The list enters selection mode itself on a long press; nothing calls this here.
            public void onSelectStart() {
                // 主线程
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setSelectionMode(true);
                    }
                }, 3000);
            }

            @Override
            public void onItemSelected(int index) {

            }

            @Override
            public void onSelectionChanged(int beginIndex, int endIndex) {

            }

            public void onAllSelectChanged(boolean isAllSelect) {

            }

            @Override
            public void onSelectModeChanged(boolean enable) {

            }

            public void onSelectEnd() {

            }

            @Override
            public void onLoadMore() {
            }

            @Override
            public void onScrollDirection(boolean up) {
            }

            @Override
            public void onRefresh() {
            }
        });
    }

    private class NumberAdapter extends SelectableAdapter<String, String> {

        public NumberAdapter(Context context) {
            super(context);
        }

        @Override
        protected String getKey(String string) {
            // Each row string is its own key; keys stay unique because every label differs.
            return string;
        }

        @Override
        protected List<String> getChildKeys(String string) {
            // Returns null for every row instead of a list of child keys.
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A new row's TextView stores the holder in its own tag. A recycled row reads the
            // holder back from convertView's tag, which works because every view this adapter
            // returns is the label itself.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.label = new TextView(context);
                holder.label.setTag(holder);
                view = holder.label;
                holder.label.setGravity(Gravity.CENTER);
                // setMinHeight takes pixels, so each row is at least 150 px tall.
                holder.label.setMinHeight(150);
            } else {
                holder = (ViewHolder)convertView.getTag();
                view = convertView;
            }
            // The cast relies on getItem returning the row's String.
            holder.label.setText((CharSequence) getItem(position));
            return view;
        }
    }

    private static class ViewHolder {

        private TextView label;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isEnableActionBar() {
        return false;
    }
}
