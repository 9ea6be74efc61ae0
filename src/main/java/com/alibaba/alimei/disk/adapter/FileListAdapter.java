/*
 * Shows a list of strings as one plain TextView row each, reusing a recycled TextView when the
 * list hands one back.
 */
package com.alibaba.alimei.disk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import app.adapter.BaseListAdapter;

/**
 * Rows of the disk file list: one line of text a file.
 */
public class FileListAdapter extends BaseListAdapter<String> {

    public FileListAdapter(Context context) {
        super(context);
    }

    public void setList(List<String> list) {
        setItems(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convert view of any other type is not cast; a fresh TextView is made instead.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(getItem(position));
        return view;
    }
}
