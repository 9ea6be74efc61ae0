/*
 * Shows each CSpaceGroupModel as a single TextView row holding its name.
 */
package com.alibaba.alimei.cspace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import app.adapter.BaseListAdapter;

/**
 * The group list of the cloud space: one row a group, showing its name.
 */
public class CSpaceGroupAdapter extends BaseListAdapter<CSpaceGroupModel> {

    public CSpaceGroupAdapter(Context context, List<CSpaceGroupModel> groups) {
        super(context, groups);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView. The padding is 32 raw pixels on
        // each side and is not scaled by density.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(32, 32, 32, 32);
        view.setText(getItem(position).name);
        return view;
    }
}
