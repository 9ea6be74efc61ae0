/*
 * Pop-up list menu whose rows show the titles of MenuItem2 entries. A tap on a row hands that item
 * and the dialog to a registered listener, which decides what happens and whether to dismiss. The
 * adapter, the list and the window size are set up in onCreate, so updateItems and setTitleText
 * work only once the dialog has been created. A caller-supplied payload object travels with the
 * dialog, so the listener can read it back through getPayload.
 */
package com.alibaba.space.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import space.LayoutIds;
import space.ViewIds;

import app.menu.MenuItem2;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends Dialog {
    private MenuAdapter menuAdapter;
    private ItemActionListener itemActionListener;
    /**
     * Backing list shared with the adapter; updateItems refills it in place so the adapter keeps
     * reading the same list.
     */
    private ArrayList<MenuItem2> items = new ArrayList<>();
    private android.view.WindowManager.LayoutParams layoutParams;
    private ListView listView;
    private Context context;
    private int width;
    private Object payload;

    public MenuDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * A null or empty list clears the menu; menuAdapter is created in onCreate, so this must run
     * after the dialog has been created.
     */
    public void updateItems(List<MenuItem2> list) {
        items.clear();
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
        }
        menuAdapter.notifyDataSetChanged();
    }

    public void setTitleText(String title) {
        TextView textView = (TextView) findViewById(ViewIds.title);
        textView.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, which is why this
        // precedes the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dialog_menu);
        layoutParams = this.getWindow().getAttributes();
        // A width of 0 means no explicit width, so the window wraps its content; height wraps in
        // every case.
        layoutParams.width = width == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        listView = findViewById(ViewIds.list_view);
        View alphaView = findViewById(ViewIds.alpha_view);
        menuAdapter = new MenuAdapter();
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With no listener, taps are ignored; the dialog itself never dismisses on an item
                // tap.
                if (itemActionListener != null) {
                    items.get(i).getAction();
                    itemActionListener.onItemAction(items.get(i), MenuDialog.this);
                }
            }
        });

        // Tapping the translucent area of the layout closes the dialog, on top of the
        // cancel-on-outside-touch setting below.
        alphaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }

    public Object getPayload() {
        return payload;
    }

    public void setGravity2(int gravity) {
        getWindow().setGravity(gravity);
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a row is inflated only when none is passed in, and its holder is
            // cached in the view tag for reuse.
            ItemHolder holder;
            if (null == convertView) {
                convertView = View.inflate(context, LayoutIds.item_menu, null);
                holder = new ItemHolder();
                holder.titleView = (TextView) convertView.findViewById(ViewIds.item_title);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            MenuItem2 item = items.get(position);
            holder.titleView.setText(item.getTitle());
            return convertView;
        }
    }

    class ItemHolder {
        TextView titleView;
    }

    /**
     * Receives the tapped item together with this dialog, so the handler can dismiss it or read
     * its payload.
     */
    public interface ItemActionListener {
        public void onItemAction(MenuItem2 item, MenuDialog dialog);
    }

    public void setOnMenuItemSelectedListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
