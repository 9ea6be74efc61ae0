/*
 * Narrows the list dialog to plain strings by acting as its own ListDialogListener. Rows are
 * inflated from a layout whose txt_view shows the string, and taps go to an optional
 * OnItemClickListener.
 */
package com.alibaba.alimei.widget.mail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.alimei.lib.res.R;

/**
 * 只能显示String类型的List
 *
 */
public class CustomStringListDialog extends CustomListDialog<String> implements CustomListDialog.ListDialogListener<String>{
    private OnItemClickListener mOnItemClickListener;

    public CustomStringListDialog(Context context) {
        super(context);
        // Registered in the constructor, so the listener the adapter requires is already present
        // before any row is drawn.
        setListDialogListener(this);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onItemClick(final int position, final String s, final ViewGroup parent) {
        // Taps are ignored until a listener is set.
        if(mOnItemClickListener != null){
            mOnItemClickListener.onItemClick(position,s,parent);
        }
    }

    @Override
    public View createItem(final int position, final String s) {
        return View.inflate(mContext, R.layout.alm_custom_string_list_item,null);
    }

    @Override
    public void bindView(final View view, final int positon, final String s) {
        TextView txtView = (TextView) view.findViewById(R.id.txt_view);
        txtView.setText(s);
    }

    public interface OnItemClickListener{
        void onItemClick(final int position, final String s, final ViewGroup parent);
    }
}
