/*
 * Shows a scrollable list inside the alert dialog, with row views supplied by a ListDialogListener
 * from the caller. The constructor creates the dialog, installs a ListView with an inner adapter
 * as the custom content and paints the container white. setDataList feeds the adapter, and the
 * adapter asks the listener to create and bind each row. Taps are sent back to the same listener
 * with the position and its item.
 */
package com.alibaba.alimei.widget.mail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.BaseListAdapter;
import com.alibaba.alimei.lib.res.R;

import java.util.List;

public class CustomListDialog<T> extends CustomAlertDialog{
    private ListDialogListener mListDialogListener;
    private ListView mListView;
    private CustomListAdapter mListAdapter;

    public CustomListDialog(Context context) {
        super(context);
        mListView = (ListView) View.inflate(context,R.layout.alm_custom_list_view,null);
        mListAdapter = new CustomListAdapter(context);
        mListView.setAdapter(mListAdapter);
        // setView hides the message area, so a later setMessage call would hide the list in turn.
        setView(mListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mListDialogListener != null){
                    mListDialogListener.onItemClick(position,mListAdapter.getItem(position),parent);
                }
            }
        });

        setBackgroundColor(mContext.getApplicationContext().getResources().getColor(android.R.color.white));
    }

    public void setListDialogListener(ListDialogListener<T> listDialogListener){
        mListDialogListener = listDialogListener;
    }

    public void setDataList(List<T> items){
        mListAdapter.setItems(items);
    }

    private class CustomListAdapter extends BaseListAdapter<T>{
        public CustomListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A listener must be set before the list draws its first row, otherwise rendering
            // throws.
            if(mListDialogListener == null){
                throw new IllegalStateException("必须设置ListDialogListener");
            }
            // createItem runs only when there is no recycled view, but bindView runs for every
            // row, so it must fully reset a reused view.
            if(convertView == null){
                convertView = mListDialogListener.createItem(position,getItem(position));
            }
            mListDialogListener.bindView(convertView,position,getItem(position));
            return convertView;
        }
    }

    public interface ListDialogListener<T>{
        void onItemClick(final int position, final T t, final ViewGroup parent);
        View createItem(final int position, final T t);
        void bindView(final View view, final int positon, final T t);
    }
}
