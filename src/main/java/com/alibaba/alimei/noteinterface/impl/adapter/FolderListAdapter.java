/*
 * Adapts a list of FolderModel notebooks to single-choice rows. getView names each row, maps the
 * two reserved names to localized strings, and checks the row whose folderId equals the selected
 * id. Changing the selection redraws the list.
 */
package com.alibaba.alimei.noteinterface.impl.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.alibaba.alimei.big.model.FolderModel;

import java.util.List;

import res.StringRes;

/**
 * The notebooks of the folder picker, one checkable row each; the row of the selected folder id
 * is checked. The internal names "#default" and "#recycle" show as the default notebook and the
 * recycle bin.
 */
public class FolderListAdapter extends BaseAdapter {

    private final Context context;

    private final List<FolderModel> folders;

    private String selectedFolderId;

    public FolderListAdapter(Context context, List<FolderModel> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void setSelectedFolderId(String folderId) {
        this.selectedFolderId = folderId;
        // Redraws the rows so the check moves to the new folder at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public FolderModel getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, not the folder.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; every row comes from the same single-choice layout, so the
        // cast holds.
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = (CheckedTextView) LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        FolderModel folder = getItem(position);
        String name = folder.folderName;
        // A folder named "#default" shows the default_notebook string, and "#recycle" shows
        // recycle_bin; any other name shows unchanged.
        if ("#default".equals(name)) {
            name = context.getString(StringRes.default_notebook);
        } else if ("#recycle".equals(name)) {
            name = context.getString(StringRes.recycle_bin);
        }
        row.setText(name);
        // The null check matters because TextUtils.equals(null, null) is true: without it, a null
        // selection would check a folder whose id is also null.
        row.setChecked(selectedFolderId != null && TextUtils.equals(selectedFolderId, folder.folderId));
        return row;
    }
}
