/*
 * Adapts a list of FileModel to rows inflated from alm_project_file_item. Each row shows the name,
 * an info line of size, creator nick and time, and an upload-state text. setList swaps the whole
 * list and asks the list view to redraw.
 */
package com.alibaba.alimei.disk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.cloudmail.R;

import java.util.List;

/**
 * Rows of a project's files: name, size, creator and time, and for a file not yet uploaded (no
 * fileId) its upload state.
 */
public class ProjectFileAdapter extends BaseAdapter {

    private final Context context;
    private final String projectId;
    /**
     * Null until setList is called; getCount then reports 0 rows.
     */
    private List<FileModel> list;

    public ProjectFileAdapter(Context context, String projectId) {
        this.context = context;
        this.projectId = projectId;
    }

    public void setList(List<FileModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow a file across setList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing false with the parent uses the parent only for layout params; the ListView
            // attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.alm_project_file_item, parent, false);
        }
        FileModel file = list.get(position);
        ((TextView) convertView.findViewById(R.id.file_name)).setText(file.fileName);
        // The size comes first. The creator nick and the time each follow after two spaces and are
        // left out when empty or zero.
        StringBuilder info = new StringBuilder(Formatter.formatFileSize(context, file.size));
        if (!TextUtils.isEmpty(file.creatorNick)) {
            info.append("  ").append(file.creatorNick);
        }
        // The modified time is preferred and the creation time is the fallback. When both are 0,
        // no time is shown.
        long time = file.modifiedTime != 0 ? file.modifiedTime : file.createTime;
        if (time != 0) {
            info.append("  ").append(DateFormat.format("yyyy-MM-dd HH:mm", time));
        }
        ((TextView) convertView.findViewById(R.id.file_info)).setText(info);
        TextView state = (TextView) convertView.findViewById(R.id.file_state);
        // A file with a fileId is on the server and shows no state. Without one, STATUS_FAILED and
        // STATUS_WAITING have their own texts, and every other status shows the uploading text.
        if (!TextUtils.isEmpty(file.fileId)) {
            state.setText("");
        } else if (file.status == FileModel.STATUS_FAILED) {
            state.setText(R.string.disk_file_failed);
            state.setTextColor(0xFFE53935);
        } else if (file.status == FileModel.STATUS_WAITING) {
            state.setText(R.string.disk_file_waiting);
            state.setTextColor(0xFFFB8C00);
        } else {
            state.setText(R.string.disk_file_uploading);
            state.setTextColor(0xFF1E88E5);
        }
        return convertView;
    }
}
