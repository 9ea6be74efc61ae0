/*
 * Feeds a list view with H5 app models followed by entries built here. updateAppList replaces the
 * whole backing list, copying the given apps and then appending the note (only when the noteEnable
 * resource is true), base-mode and settings entries, so these always sit at the end. getList
 * filters them back out by their type values, and getView binds each model's name and shows its
 * param2 count as a badge.
 */
package com.alibaba.alimei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.alimei.sdk.model.h5.H5Model;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "me" screen's entries: the account's H5 apps as the server lists them, then the screen's own
 * entries (notes when the app has notes, the basic-mode demo, settings), each with its badge number
 * when it has one.
 */
public class AppListAdapter extends BaseAdapter {

    /**
     * Type values put on the locally built entries; getList tells them from server apps by these
     * values alone, so any model carrying one of them counts as a local entry.
     */
    public static final int TYPE_NOTE = 4096;
    public static final int TYPE_BASE_MODE = 8192;
    public static final int TYPE_SETTINGS = 16384;

    private final Context context;
    private final List<H5Model> list = new ArrayList<H5Model>();

    public AppListAdapter(Context context) {
        this.context = context;
    }

    /** The apps last set, without the screen's own entries. */
    public List<H5Model> getList() {
        List<H5Model> apps = new ArrayList<H5Model>();
        for (H5Model model : list) {
            if (model.type != TYPE_NOTE && model.type != TYPE_BASE_MODE && model.type != TYPE_SETTINGS) {
                apps.add(model);
            }
        }
        return apps;
    }

    public void updateAppList(List<H5Model> apps) {
        // Clearing first means each call replaces and never merges; a null list leaves only the
        // local entries. Example: three apps with notes enabled give six rows, the local ones at
        // positions 3 to 5.
        list.clear();
        if (apps != null) {
            list.addAll(apps);
        }
        if (context.getResources().getBoolean(R.bool.noteEnable)) {
            list.add(localEntry(TYPE_NOTE, R.string.alm_mine_note));
        }
        list.add(localEntry(TYPE_BASE_MODE, R.string.alm_mine_base_mode));
        list.add(localEntry(TYPE_SETTINGS, R.string.alm_mine_settings));
        notifyDataSetChanged();
    }

    private H5Model localEntry(int type, int nameRes) {
        H5Model model = new H5Model();
        model.type = type;
        model.appName = context.getString(nameRes);
        return model;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public H5Model getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever updateAppList resizes or reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alm_app_list_item, parent, false);
        }
        H5Model model = getItem(position);
        ((TextView) convertView.findViewById(R.id.app_name)).setText(model.appName);
        TextView badge = (TextView) convertView.findViewById(R.id.app_badge);
        badge.setText(String.valueOf(model.param2));
        // The count is written even when zero, but the badge is shown only for positive values;
        // setting visibility on every bind also resets recycled rows.
        badge.setVisibility(model.param2 > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
