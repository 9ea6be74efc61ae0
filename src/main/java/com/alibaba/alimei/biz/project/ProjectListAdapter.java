/*
 * Keeps its own list of projects, filled by setList and extended by the add calls, and binds each
 * entry into an inflated alm_project_list_item row. Every change calls notifyDataSetChanged so the
 * attached list redraws.
 */
package com.alibaba.alimei.biz.project;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the project list: each project's name and description.
 */
public class ProjectListAdapter extends BaseAdapter {

    private final Context context;
    private final List<ProjectModel> list = new ArrayList<ProjectModel>();

    public ProjectListAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<ProjectModel> projects) {
        list.clear();
        // A null list leaves the adapter empty.
        if (projects != null) {
            list.addAll(projects);
        }
        notifyDataSetChanged();
    }

    public void add(ProjectModel project) {
        list.add(project);
        notifyDataSetChanged();
    }

    public void add(int index, ProjectModel project) {
        // Inserts before the entry at index and shifts later rows down, so index 0 puts a new
        // project on top; an index outside 0..getCount throws IndexOutOfBoundsException.
        list.add(index, project);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated once and then reused, so each field below is set on every call to
            // overwrite what the previous project left.
            convertView = LayoutInflater.from(context).inflate(R.layout.alm_project_list_item, parent, false);
        }
        ProjectModel project = list.get(position);
        ((TextView) convertView.findViewById(R.id.project_name)).setText(project.projectName);
        TextView desc = (TextView) convertView.findViewById(R.id.project_describ);
        desc.setText(project.projectDesc);
        // A null or empty description hides its line instead of leaving a blank one under the
        // name.
        desc.setVisibility(TextUtils.isEmpty(project.projectDesc) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
