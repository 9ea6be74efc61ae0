/*
 * Binds space files to list rows and tracks which of them are selected. Edit mode and the
 * selection set are held here, and changing either redraws the list. getView reads both for every
 * row, so a recycled check box is always reset from selectedIds.
 */
package space;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.SpacePermissionModel;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BaseListAdapter;
import app.adapter.holder.ViewHolder;

/**
 * The file rows of a space folder (home page, folder screens, folder picker, search): a folder or
 * file icon, the name, the size of a file, and in edit mode a check box for the selection, kept
 * as file ids.
 */
public class FileListAdapter extends BaseListAdapter<FileModel> {
    private SpacePermissionModel permission;
    private boolean editMode;
    /**
     * Selection is kept by file id, not by position, so it does not depend on where a file sits in
     * the list.
     */
    private final List<Long> selectedIds = new ArrayList<>();

    public FileListAdapter(Context context, String accountName) {
        super(context);
    }

    public void setPermission(SpacePermissionModel permission) {
        this.permission = permission;
    }

    /**
     * Switching mode in either direction drops any selection.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    public void toggleSelection(long id) {
        // The long argument picks remove(Object), because long doesn't narrow to int; an int here
        // would remove by index instead. A false return means the id wasn't selected, so it is
        // added.
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.fromLayout(context, convertView, LayoutIds.file_item, position);
        FileModel file = getItem(position);
        holder.setImageResource(ViewIds.iv_icon, file.isDirectory() ? DrawableIds.file_dir : DrawableIds.file_doc);
        holder.setText(ViewIds.tv_name, file.mName);
        // Folders show an empty size line.
        holder.setText(ViewIds.info_bottom, file.isDirectory() ? "" : Formatter.formatFileSize(context, file.mSize));
        CheckBox checkBox = holder.getView(ViewIds.check);
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selectedIds.contains(file.getId()));
        return holder.getConvertView();
    }
}
