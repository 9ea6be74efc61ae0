/*
 * Adapts a list of folders to rows for picking where a mail moves. The adapter keeps its own copy
 * of the folders and the index of the checked row. setList replaces the copy and clears the check,
 * selectItem moves the check, and both notify so the list redraws. getView reuses TextView rows
 * and sets or clears the check drawable each time.
 */
package com.alibaba.alimei.folder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders a mail can be moved to, one row each by name; the row the user picked shows a check.
 */
public class FolderListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * A copy, so later changes to the caller's list do not reach the rows until setList is called
     * again.
     */
    private final List<FolderModel> folders = new ArrayList<FolderModel>();
    /**
     * -1 matches no position, so no row shows a check.
     */
    private int selectedPosition = -1;

    public FolderListAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<FolderModel> list) {
        folders.clear();
        if (list != null) {
            folders.addAll(list);
        }
        // Cleared because the old index could point at a different folder in the new list.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void selectItem(AdapterView<?> parent, int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public FolderModel getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; the inflated layout's root must
        // also be a TextView or the cast throws.
        TextView row = convertView instanceof TextView ? (TextView) convertView : (TextView) View.inflate(context,
                R.layout.mailbox_moveto_item, null);
        row.setText(getItem(position).name);
        // 0 removes the drawable, so a recycled row that had the check loses it when it is no
        // longer selected.
        row.setCompoundDrawablesWithIntrinsicBounds(0, 0, position == selectedPosition ? R.drawable.mailbox_moveto_checked : 0, 0);
        row.setSelected(position == selectedPosition);
        return row;
    }
}
