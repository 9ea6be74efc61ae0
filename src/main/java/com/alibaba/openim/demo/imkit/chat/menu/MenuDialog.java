/*
 * Popup dialog without a title bar that lists menu item titles and hands the tapped item, with the
 * dialog itself, to a click listener. onCreate sets the window size and builds the adapter. So
 * setData and setTitle only work once the dialog has been created, for example after show. The
 * window position is staged through setX and setY and pushed to the window by commit. The inner
 * adapter reads mData directly, so setData's copy plus notifyDataSetChanged is how the list
 * changes.
 */
package com.alibaba.openim.demo.imkit.chat.menu;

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

import com.alibaba.openim.demo.R;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends Dialog {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(MenuDialogItem selectMenuItem, MenuDialog menuDialog);
    }

    /**
     * Used by the adapter to inflate row views.
     */
    private Context mContext;
    private MenuAdapter mAdapter;
    private ListView mListView;
    private ArrayList<MenuDialogItem> mData = new ArrayList<MenuDialogItem>();
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Window width in pixels; stays 0 with the one-argument constructor, which onCreate turns into
     * wrap content.
     */
    private int mWidth;
    private int mHeight;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Caller object kept with the dialog, so a click listener that receives the dialog can read it
     * back with getTag.
     */
    private Object mTag;

    public MenuDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public MenuDialog(Context context, int width, int height) {
        super(context);
        this.mContext = context;
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the no-title request comes
        // before super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_menu_dialog);


        // Adjust window size
        mLayoutParams = getWindow().getAttributes();
        // For example, a width of 600 gives a 600-pixel window and 0 gives WRAP_CONTENT; height
        // always wraps its content.
        mLayoutParams.width = mWidth == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : mWidth;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(mLayoutParams);

        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new MenuAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clicks with no listener set do nothing.
                if (mOnMenuItemClickListener != null) {
                    mData.get(position).getAction();
                    // Passing the dialog lets the listener dismiss it or read its tag.
                    mOnMenuItemClickListener.onMenuItemClick(mData.get(position), MenuDialog.this);
                }
            }
        });


        // A touch outside the window cancels the dialog.
        setCanceledOnTouchOutside(true);


    }

    public void setTitle(String title) {
        // The title view exists only after onCreate has set the content view.
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener clickListener) {
        this.mOnMenuItemClickListener = clickListener;
    }


    /**
     * Fetches the window attributes on first use if onCreate has not run yet. The new x reaches
     * the window only on commit, and the method returns this for chaining, as in
     * setX(100).setY(200).commit().
     */
    public MenuDialog setX(int x) {
        if (mLayoutParams == null) {
            mLayoutParams = getWindow().getAttributes();
        }
        mLayoutParams.x = x;
        return this;
    }

    public MenuDialog setY(int y) {
        if (mLayoutParams == null) {
            mLayoutParams = getWindow().getAttributes();
        }

        mLayoutParams.y = y;
        return this;
    }

    public void setTag(Object obj) {
        this.mTag = obj;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * Null or empty input leaves the menu empty. Items are copied into mData, so later edits to
     * the caller's list do not show. mAdapter is built in onCreate and must exist before this is
     * called.
     */
    public void setData(List<MenuDialogItem> data) {
        mData.clear();
        if (data != null && !data.isEmpty()) {
            mData.addAll(data);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * No-op when no attributes were ever fetched, that is, with no onCreate, setX or setY before
     * it.
     */
    public void commit() {
        if (mLayoutParams != null)
            getWindow().setAttributes(mLayoutParams);
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    /**
     * Caches the row's text view so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView mTextView;
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A row is inflated only when there is no recycled view; a recycled row gets its
            // holder back from the view tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.im_menu_dialog_list_item, null);

                holder = new ViewHolder();

                holder.mTextView = (TextView) convertView.findViewById(R.id.description);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MenuDialogItem item = mData.get(position);
            holder.mTextView.setText(item.getTitle());

            return convertView;
        }
    }

}
