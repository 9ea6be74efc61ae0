/*
 * Shows a browsable list of the folders and files under a start directory and lets the user tick
 * files, or in folder-only mode walk writable folders only. Arguments from newInstance are read in
 * onCreate, the ListView is built in createContentView, and onActivityCreated registers renderers
 * and the adapter before the first loadFiles call. loadFiles rebuilds the shared fileItems list
 * for currentPath. The adapter reads that list directly and onItemClick indexes it by position, so
 * rows and entries stay in step. Each row is drawn by the renderer registered for its Type, and
 * selection decisions and directory notices go to an optional FileSelectListener.
 */
package com.alibaba.mail.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.widget.IconFontTextView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.resource.DrawableIds;
import app.resource.LayoutIds;
import app.resource.StringRes2;
import app.resource.ViewIds;
import app.util2.MemoryUtils;
import app.util2.MimeTypeUtil;
import app.util2.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;

/**
 * The fragment is its own item click listener, so taps arrive in onItemClick; currentPath is the
 * only navigation state, and each change to it is followed by loadFiles.
 */
public class FileSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * When this is set and AndroidInstantRuntime.support accepts a method key, each method passes
     * its arguments to ipc$dispatch and returns that result instead of running its own body.
     */
    private static transient IpChange $ipChange;
    /**
     * Upper bound of navigation: no back row is added and navigateUp stops once currentPath equals
     * this string exactly, so both must be spelled the same way.
     */
    private String rootPath;
    private String initialPath;
    /**
     * Starts as initialPath and then changes on DIR and BACK clicks and in navigateUp.
     */
    private String currentPath;
    /**
     * When true, files and non-writable entries are left out of the list and file rows are
     * disabled.
     */
    private boolean selectFolderOnly;
    private ListView listView;

    /**
     * Row data shared with the adapter; it stays null until onActivityCreated, which getCount
     * allows for by reporting 0.
     */
    private List<FileItem> fileItems;
    private FileListAdapter adapter;
    private FileSelectListener listener;

    /**
     * The keys written here must match the ones readArguments reads: path, root_path and
     * is_select_folder.
     */
    public static FileSelectFragment newInstance(String rootPath, String initialPath, boolean isSelectFolder) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-315121313")) {
            return (FileSelectFragment) change.ipc$dispatch("-315121313", new Object[]{rootPath, initialPath, isSelectFolder});
        }
        FileSelectFragment instance = new FileSelectFragment();
        Bundle args = new Bundle();
        args.putString("path", initialPath);
        args.putString("root_path", rootPath);
        args.putBoolean("is_select_folder", isSelectFolder);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-32565204")) {
            change.ipc$dispatch("-32565204", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        // Arguments are read before any view exists, so currentPath is already set when the first
        // load runs in onActivityCreated.
        readArguments();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1792813623")) {
            return (View) change.ipc$dispatch("1792813623", new Object[]{this, inflater, parent, savedInstanceState});
        }
        // The list is built in code and kept in listView so onActivityCreated can attach the
        // adapter and click listener later.
        ListView listView = new ListView(parent.getContext());
        listView.setDivider(null);
        listView.setSelector(DrawableIds.file_item_selector);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.listView = listView;
        return listView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "842855815")) {
            change.ipc$dispatch("842855815", new Object[]{this, savedInstanceState});
            return;
        }
        super.onActivityCreated(savedInstanceState);
        // Renderers must be registered before the adapter draws any row, because getView looks
        // them up by type.
        initRenderers();
        adapter = new FileListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The first load runs last because loadFiles calls notifyDataSetChanged on the adapter
        // created just above.
        initFileList();
    }

    private void initFileList() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "279202345")) {
            change.ipc$dispatch("279202345", new Object[]{this});
            return;
        }
        // A fresh list is made here once; loadFiles only clears and refills it.
        fileItems = new ArrayList<>();
        refreshData();
    }

    /**
     * Builds the row that leads to the parent of currentPath. For example, /sdcard/Download gives
     * path /sdcard and name sdcard.
     */
    private FileItem createBackItem() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "770132013")) {
            return (FileItem) change.ipc$dispatch("770132013", new Object[]{this});
        }
        File parent = new File(currentPath).getParentFile();
        FileItem fileItem = new FileItem();
        fileItem.iconRes = DrawableIds.ic_return;
        fileItem.path = parent.getAbsolutePath();
        fileItem.type = Type.BACK;

        // File.getName of the filesystem root is empty, so the name is set to / explicitly.
        if ("/".equals(parent.getAbsolutePath())) {
            fileItem.name = "/";
        } else {
            fileItem.name = parent.getName();
        }

        return fileItem;
    }

    /**
     * Returns whether both path and root_path are non-empty. With no arguments the fields stay
     * null, and refreshData later skips loading because initialPath is empty.
     */
    private boolean readArguments() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1908082662")) {
            return (Boolean) change.ipc$dispatch("-1908082662", new Object[]{this});
        }
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }

        rootPath = args.getString("root_path");
        initialPath = args.getString("path");
        // Navigation starts at initialPath; after this only currentPath changes.
        currentPath = initialPath;
        selectFolderOnly = args.getBoolean("is_select_folder", false);

        boolean requiredArgumentsPass = !TextUtils.isEmpty(initialPath) && !TextUtils.isEmpty(rootPath);
        return requiredArgumentsPass;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "733074812")) {
            change.ipc$dispatch("733074812", new Object[]{this, adapterView, view, position, id});
            return;
        }
        // The position indexes fileItems directly, with the back row at 0 when present, because
        // the adapter shows this same list.
        final FileItem item = fileItems.get(position);
        File file = new File(item.path);

        switch (item.type) {
            // DIR and BACK rows behave alike: currentPath moves to the row's path and the list is
            // rebuilt.
            case DIR:
                currentPath = file.getAbsolutePath();
                loadFiles();
                break;

            case FILE:
                // In folder-only mode a file tap does nothing.
                if (!selectFolderOnly) {
                    toggleItemChecked(item);
                }
                break;

            case BACK:
                currentPath = file.getAbsolutePath();
                loadFiles();
                break;

            default:
                break;
        }
    }

    /**
     * The listener decides. With no listener, or when acceptSelection returns false, the tick
     * stays as it was. Otherwise only the item flag flips and the adapter redraws.
     */
    private void toggleItemChecked(FileItem item) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1574366788")) {
            change.ipc$dispatch("-1574366788", new Object[]{this, item});
            return;
        }
        if (listener != null && listener.acceptSelection(item.path)) {
            item.checked = !item.checked;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds fileItems for currentPath in three cases: the path is a file, it is a directory
     * with no entries (or listFiles gives null), or it has entries. The first two show only the
     * back row, none at rootPath, and return without calling onDirectoryLoaded.
     */
    private void loadFiles() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1950536779")) {
            change.ipc$dispatch("-1950536779", new Object[]{this});
            return;
        }
        fileItems.clear();

        final File curFile = new File(currentPath);

        if (curFile.isFile()) {
            if (!currentPath.equals(rootPath)) {
                fileItems.add(0, createBackItem());
            }

            adapter.notifyDataSetChanged();
            return;
        }

        // listFiles returns null when the path is not a directory or cannot be read, and that is
        // handled the same as an empty folder.
        final File[] files = curFile.listFiles();
        if (files == null || files.length == 0) {
            if (!currentPath.equals(rootPath)) {
                fileItems.add(0, createBackItem());
            }

            adapter.notifyDataSetChanged();
            return;
        }

        // In folder-only mode entries that cannot be written are dropped and files are dropped.
        // Hidden entries are dropped in every mode.
        for (File f : files) {
            // 需要过滤的文件
            if (!f.canWrite() && selectFolderOnly) {
                continue;
            }

            if (f.isFile() && selectFolderOnly) {
                continue;
            }

            // 隐藏文件
            if (f.isHidden()) {
                continue;
            }

            FileItem fileItem = new FileItem();
            fileItem.name = f.getName();
            fileItem.path = f.getAbsolutePath();

            if (f.isDirectory()) {
                fileItem.type = Type.DIR;
                fileItem.iconRes = DrawableIds.ic_dir;
            } else {
                fileItem.type = Type.FILE;
                // The icon is chosen from the file name by MimeTypeUtil. Size and time are read
                // only for files, so DIR rows keep 0 for both.
                fileItem.iconRes = MimeTypeUtil.getFileType(fileItem.name);
                fileItem.size = f.length();
                fileItem.lastModified = f.lastModified();

                // The tick is restored from the listener on every load, so a selection survives
                // leaving and re-entering a folder only if the listener keeps it.
                if (listener != null) {
                    fileItem.checked = listener.isSelected(fileItem.path);
                }
            }

            fileItems.add(fileItem);
        }

        // Folders sort before files. Otherwise, when the first characters are the same letter in
        // different case, the raw char difference decides. So Bob vs bart gives 'B'-'b' = -32 and
        // Bob comes first, even though compareToIgnoreCase alone would put bart first. All other
        // pairs use compareToIgnoreCase, e.g. beta before Gamma.
        Collections.sort(fileItems, new Comparator<FileItem>() {
            private static transient IpChange $ipChange;

            @Override
            public int compare(FileItem leftItem, FileItem rightItem) {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "-129364418")) {
                    return (Integer) change.ipc$dispatch("-129364418", new Object[]{this, leftItem, rightItem});
                }
                Type type1 = leftItem.type;
                Type type2 = rightItem.type;
                if (Type.DIR == type1 && Type.FILE == type2) {
                    return -1;
                } else if (Type.FILE == type1 && Type.DIR == type2) {
                    return 1;
                } else {
                    String name1 = leftItem.name;
                    String name2 = rightItem.name;

                    char c1 = name1.charAt(0);
                    char c2 = name2.charAt(0);
                    if (Character.toLowerCase(c1) == Character.toLowerCase(c2) && c1 != c2) {
                        return c1 - c2;
                    }

                    return name1.compareToIgnoreCase(name2);
                }
            }
        });


        // The back row is inserted after sorting so it always sits at index 0, where the
        // comparator cannot move it.
        if (!currentPath.equals(rootPath)) {
            fileItems.add(0, createBackItem());
        }
        adapter.notifyDataSetChanged();

        // Only a folder whose listFiles result is non-empty reaches this notice, even if every
        // entry was filtered out. The name passed is the last path segment.
        if (listener != null) {
            listener.onDirectoryLoaded(curFile.getName());
        }
    }

    /**
     * Maps each Type to its row renderer. BACK rows reuse the folder layout through
     * BackItemRenderer.
     */
    private void initRenderers() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-898380305")) {
            change.ipc$dispatch("-898380305", new Object[]{this});
            return;
        }
        renderers.put(Type.BACK, new BackItemRenderer());
        renderers.put(Type.DIR, new DirItemRenderer());
        renderers.put(Type.FILE, new FileItemRenderer());
    }

    @Override
    public void refreshData() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1553625709")) {
            change.ipc$dispatch("-1553625709", new Object[]{this});
            return;
        }
        // loadFiles reads currentPath, not initialPath, so a refresh reloads the folder shown now;
        // initialPath only gates whether loading happens at all.
        if (!TextUtils.isEmpty(initialPath)) {
            loadFiles();
        }
    }

    public String getCurrentPath() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "318060613")) {
            return (String) change.ipc$dispatch("318060613", new Object[]{this});
        }
        return currentPath;
    }

    public void setListener(FileSelectListener listener) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2026216998")) {
            change.ipc$dispatch("-2026216998", new Object[]{this, listener});
            return;
        }
        this.listener = listener;
    }

    /**
     * Returns false at rootPath or before any path was set, so the caller can handle back itself.
     * Otherwise it moves to the parent folder, reloads, and returns true.
     */
    public boolean navigateUp() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1757705311")) {
            return (Boolean) change.ipc$dispatch("-1757705311", new Object[]{this});
        }
        if (currentPath == null || currentPath.equals(rootPath)) {
            return false;
        }

        currentPath = new File(currentPath).getParentFile().getAbsolutePath();
        loadFiles();
        return true;
    }

    @Override
    protected boolean isActionBarOverlay() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-113779141")) {
            return (Boolean) change.ipc$dispatch("-113779141", new Object[]{this});
        }
        return false;
    }

    @Override
    public boolean canSlide(float x, float y) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "182068582")) {
            return (Boolean) change.ipc$dispatch("182068582", new Object[]{this, x, y});
        }
        // The superclass is still called, but its answer is ignored and false is always returned.
        super.canSlide(x, y);
        return false;
    }

    /**
     * Filled once in initRenderers, with one renderer per Type.
     */
    private EnumMap<Type, ItemRenderer> renderers = new EnumMap<>(Type.class);

    //文件项类型
    private enum Type {
        /**
         * Each value doubles as the adapter view type, so values must stay within 0 to count-1:
         * here 0, 1 and 2 for three constants.
         */
        BACK(0), DIR(1), FILE(2);
        private int value;

        private Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * One row of the list. size and lastModified are set only for FILE rows, and checked is drawn
     * only by FileItemRenderer.
     */
    private static class FileItem {
        String name;
        String path;
        Type type;
        int iconRes;
        boolean checked;

        long size;
        long lastModified;
    }

    /**
     * Callbacks come from loadFiles (isSelected for each file, then onDirectoryLoaded) and from
     * toggleItemChecked (acceptSelection on file taps). If the listener is set after the first
     * load, that load gets no ticks and no notice.
     */
    public interface FileSelectListener {
        /**
         * 是否接受当前点击项的选中
         *
         * @param path 选中项的路径
         * @return true 接受选中状态 false 不接受选中状态
         */
        boolean acceptSelection(String path);

        /**
         * 选中项的路径的选中状态
         *
         * @param path 选中项的路径
         * @return true 已选中 false 未选中
         */
        boolean isSelected(String path);

        /**
         * 目录加载
         *
         * @param dir 路径
         */
        void onDirectoryLoaded(String dir);
    }

    /**
     * Subclasses build or reuse a row view for one FileItem; the adapter picks the subclass from
     * the item's Type.
     */
    private abstract class ItemRenderer {
        /**
         * 渲染文件项
         *
         * @param position    文件项的位置
         * @param convertView 可复用的视图
         * @param parent      父容器
         * @param fileItem    数据源
         * @return 文件项视图
         */
        public abstract View renderItem(int position, View convertView, ViewGroup parent, FileItem fileItem);
    }

    /**
     * Reads the enclosing fragment's fileItems instead of keeping a copy, so every change to that
     * list must be followed by notifyDataSetChanged.
     */
    public class FileListAdapter extends BaseAdapter {
        private static transient IpChange $ipChange;

        private FileListAdapter() {
        }

        @Override
        public int getCount() {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "1321949538")) {
                return (Integer) change.ipc$dispatch("1321949538", new Object[]{this});
            }
            return fileItems != null ? fileItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "65532744")) {
                return change.ipc$dispatch("65532744", new Object[]{this, position});
            }
            return fileItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "1868366297")) {
                return (Long) change.ipc$dispatch("1868366297", new Object[]{this, position});
            }
            // The row position serves as the id, so ids change whenever a reload reorders or
            // shifts rows.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-2027814596")) {
                return (Integer) change.ipc$dispatch("-2027814596", new Object[]{this, position});
            }
            // The view type comes from Type.getValue, so ListView only hands back a convertView
            // built by the same renderer. This lets each renderer cast the view's tag to its own
            // holder.
            return fileItems.get(position).type.getValue();
        }

        @Override
        public int getViewTypeCount() {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-743327487")) {
                return (Integer) change.ipc$dispatch("-743327487", new Object[]{this});
            }
            // Three view types, matching the values 0 to 2 returned by getItemViewType.
            return Type.values().length;
        }

        @Override
        public boolean isEnabled(int position) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "1927566492")) {
                return (Boolean) change.ipc$dispatch("1927566492", new Object[]{this, position});
            }
            // 只选择文件夹时，文件项不可点击
            if (selectFolderOnly) {
                // A disabled row gets no click, so onItemClick is never reached for file rows in
                // folder-only mode.
                final FileItem fileItem = fileItems.get(position);
                if (Type.FILE == fileItem.type) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "400374487")) {
                return (View) change.ipc$dispatch("400374487", new Object[]{this, position, convertView, parent});
            }
            FileItem fileItem = fileItems.get(position);
            if (fileItem == null) {
                // A null entry fails with an exception instead of drawing an empty row.
                throw new IllegalStateException("获取的数据不能为空");
            }

            // Needs initRenderers to have run; any Type without a renderer would leave nothing to
            // call here.
            return renderers.get(fileItem.type).renderItem(position, convertView, parent, fileItem);
        }
    }

    /**
     * Back rows share the folder layout. Only the ic_return icon and the parent name set in
     * createBackItem tell them apart.
     */
    public class BackItemRenderer extends DirItemRenderer {
    }

    public class FileItemRenderer extends ItemRenderer {
        private static transient IpChange $ipChange;

        private FileItemRenderer() {
        }

        @Override
        public View renderItem(int position, View convertView, ViewGroup parent, FileItem fileItem) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-889309684")) {
                return (View) change.ipc$dispatch("-889309684", new Object[]{this, position, convertView, parent, fileItem});
            }
            Context context = parent.getContext();
            FileViewHolder viewHolder = new FileViewHolder();

            if (convertView == null) {
                convertView = View.inflate(context, LayoutIds.file_renderer_file_item, null);

                viewHolder.checkIcon = (IconFontTextView) findViewIn(convertView, ViewIds.file_check_icon);
                viewHolder.icon = (ImageView) findViewIn(convertView, ViewIds.file_icon);
                viewHolder.name = (TextView) findViewIn(convertView, ViewIds.file_name);
                viewHolder.info = (TextView) findViewIn(convertView, ViewIds.file_info);

                convertView.setTag(viewHolder);
            } else {
                // On reuse the holder is read back from the tag set at first inflation; view-type
                // matching in the adapter ensures it is a FileViewHolder.
                viewHolder = (FileViewHolder) convertView.getTag();
            }

            viewHolder.icon.setImageResource(fileItem.iconRes);

            // The icon-font view shows the checked glyph from StringRes2 when ticked and an empty
            // string otherwise. Both branches are needed because reused views keep the last text.
            if (fileItem.checked) {
                viewHolder.checkIcon.setText(StringRes2.icon_checked);
            } else {
                viewHolder.checkIcon.setText("");
            }

            viewHolder.name.setText(fileItem.name);

            // The info line is the formatted size, then " , ", then the last-modified date and
            // 24-hour time with weekday and year.
            String size = MemoryUtils.formatSize(fileItem.size);
            String time = TimeUtils.formatDateRange(context.getApplicationContext(), fileItem.lastModified, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_24HOUR);

            StringBuilder builder = new StringBuilder(size);
            builder.append(" , ");
            builder.append(time);

            viewHolder.info.setText(builder.toString());

            return convertView;
        }

        private class FileViewHolder {
            IconFontTextView checkIcon;
            ImageView icon;
            TextView name;
            TextView info;
        }
    }

    public class DirItemRenderer extends ItemRenderer {
        private static transient IpChange $ipChange;

        private DirItemRenderer() {
        }

        @Override
        public View renderItem(int position, View convertView, ViewGroup parent, FileItem fileItem) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-138003465")) {
                return (View) change.ipc$dispatch("-138003465", new Object[]{this, position, convertView, parent, fileItem});
            }
            Context context = parent.getContext();
            DirViewHolder viewHolder;

            // The first inflation stores a DirViewHolder in the tag. Later calls reuse it, so
            // findViewIn runs only once per row view.
            if (convertView == null) {
                convertView = View.inflate(context, LayoutIds.file_renderer_dir_item, null);

                viewHolder = new DirViewHolder();
                viewHolder.name = (TextView) findViewIn(convertView, ViewIds.file_name);
                viewHolder.icon = (ImageView) findViewIn(convertView, ViewIds.file_icon);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DirViewHolder) convertView.getTag();
            }

            viewHolder.icon.setImageResource(fileItem.iconRes);
            viewHolder.name.setText(fileItem.name);

            return convertView;
        }

        private class DirViewHolder {
            ImageView icon;
            TextView name;
        }
    }
}
