/*
 * Shows a titled list of strings passed in the starting intent and returns the tapped entry to the
 * caller. onCreate reads the title and string array extras and finishes at once with result code
 * 1001 when either is missing. Otherwise ItemAdapter renders the strings and onItemClick hands
 * back the position and text with RESULT_OK.
 */
package com.alibaba.cloudmail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.cloudmail.R;

public class EmailDialogActivity extends BaseUserTrackActivity implements AdapterView.OnItemClickListener {
    /**
     * The array is shared by the adapter and onItemClick, so a clicked position indexes the same
     * strings that were displayed.
     */
    public String[] items;
    public TextView titleView;
    public String title;
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPage(EmailDialogActivity.class.getSimpleName());
        setContentView(R.layout.dialog_activity_layout);
        final Intent intent = getIntent();
        title = intent.getStringExtra("title");
        items = intent.getStringArrayExtra("string_datas");
        // Both extras are required; a missing title or array ends the activity with result code
        // 1001 and no data, and the views are never set up.
        if (title == null || items == null) {
            finishWithResult(1001, null);
        } else {
            titleView = (TextView) findViewById(R.id.tv_title);
            titleView.setText(title);
            listView = (ListView) findViewById(R.id.lv_datas);
            listView.setOnItemClickListener(this);
            listView.setAdapter(new ItemAdapter(this, items));
            listView.setDivider(null);
        }
    }

    /**
     * setResult must come before finish so the caller's onActivityResult receives this code and
     * intent.
     */
    private void finishWithResult(int resultCode, Intent intent) {
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("itemClickPosition", position);
        // The position equals the array index because the adapter shows one row per string in
        // array order.
        intent.putExtra("itemClickData", items[position]);
        finishWithResult(RESULT_OK, intent);
    }

    /**
     * A static nested class, so it keeps its own Context and array instead of reaching into the
     * activity.
     */
    private static final class ItemAdapter extends BaseAdapter {
        private Context context = null;
        private String[] items;

        final int typeNormal = 0;
        final int typeSeparator = 1;

        private static final class ViewHolder {
            public TextView textView = null;
        }

        public ItemAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public final int getItemViewType(int position) {
            // Position 0 is always typeNormal; other positions divisible by 4, such as 4 and 8,
            // give typeSeparator, and all the rest give typeNormal.
            return position != 0 && position % 4 == 0 ? typeSeparator : typeNormal;
        }

        @Override
        public final int getViewTypeCount() {
            return 1;
        }

        @Override
        public final int getCount() {
            return items.length;
        }

        @Override
        public final Object getItem(int position) {
            return items[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            // A recycled row already carries its ViewHolder in its tag, set when the row was first
            // inflated, so findViewById runs only once per row view.
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.dialog_activity_item, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_text1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(items[position]);
            return convertView;
        }
    }
}
