/*
 * Renders a space file list and tracks which files are checked. Checked state is a set of item ids
 * that outlives row recycling: each getView reads it afresh, so toggling an id and refreshing
 * redraws the right boxes. setSelectedIds and toggleSelected refresh the list themselves.
 * updateSelectedIds only replaces the set, so the rows show it after the next refresh. isSupported
 * only sets a row's opacity; it does not stop a file from being checked.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;

import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.SpacePermissionModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.adapter.holder.ViewHolder;
import space.DrawableIds;
import space.LayoutIds;
import space.ViewIds;

/**
 * The rows of the space file picker: folders open, files carry a check box kept by item id. A file
 * whose type is not among the supported mime types (none given: all) shows dimmed.
 */
public class FileSelectAdapter extends app.adapter.BaseListAdapter<FileModel> {
    /**
     * Item ids of checked files. Folders have no check box, so in practice only file ids get here;
     * ids stay in the set even when the list is replaced.
     */
    private final Set<String> selectedIds = new HashSet<>();
    private SpacePermissionModel permission;
    private String[] supportedMimeTypes;

    public FileSelectAdapter(Context context, String accountName) {
        super(context);
    }

    public void setPermission(SpacePermissionModel permission) {
        this.permission = permission;
    }

    public void setSupportedMimeTypes(String[] supportedMimeTypes) {
        this.supportedMimeTypes = supportedMimeTypes;
    }

    public void setSelectedIds(String[] itemIds) {
        selectedIds.clear();
        if (itemIds != null) {
            for (String id : itemIds) {
                selectedIds.add(id);
            }
        }
        notifyDataSetChanged();
    }

    public void updateSelectedIds(Set<String> itemIds) {
        selectedIds.clear();
        if (itemIds != null) {
            selectedIds.addAll(itemIds);
        }
    }

    public void toggleSelected(String itemId) {
        // remove returns false when the id was absent, so one call flips the state: checked
        // becomes unchecked and unchecked becomes checked.
        if (!selectedIds.remove(itemId)) {
            selectedIds.add(itemId);
        }
        notifyDataSetChanged();
    }

    public void setDataList(List<FileModel> list) {
        replaceItems(list);
    }

    public void release() {
        selectedIds.clear();
    }

    private boolean isSupported(FileModel file) {
        if (supportedMimeTypes == null || supportedMimeTypes.length == 0) {
            return true;
        }
        String name = file.mName == null ? "" : file.mName;
        // Takes the text after the last dot, so "a.tar.gz" gives "gz". A name with no dot, or a
        // null name, gives "".
        String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : "";
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (TextUtils.isEmpty(mime)) {
            mime = "application/octet-stream";
        }
        for (String supported : supportedMimeTypes) {
            if ("*/*".equals(supported) || mime.equals(supported)
                    || (supported.endsWith("/*") && mime.startsWith(supported.substring(0, supported.length() - 1)))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.fromLayout(context, convertView, LayoutIds.file_item, position);
        FileModel file = getItem(position);
        holder.setImageResource(ViewIds.iv_icon, file.isDirectory() ? DrawableIds.file_dir : DrawableIds.file_doc);
        holder.setText(ViewIds.tv_name, file.mName);
        holder.setText(ViewIds.info_bottom, file.isDirectory() ? "" : Formatter.formatFileSize(context, file.mSize));
        CheckBox checkBox = holder.getView(ViewIds.check);
        checkBox.setVisibility(file.isDirectory() ? View.GONE : View.VISIBLE);
        checkBox.setChecked(selectedIds.contains(file.mItemId));
        // Folders are never dimmed. Files that no supported type matches drop to 40% opacity.
        holder.getConvertView().setAlpha(file.isDirectory() || isSupported(file) ? 1f : 0.4f);
        return holder.getConvertView();
    }
}
