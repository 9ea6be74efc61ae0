/*
 * Lets the user browse device storage and either pick files or pick one folder, then hands the
 * choice back to the calling screen. launch puts the mode and start path into the intent. onCreate
 * reads them, wires the views and renderers, lists the storage roots, and then opens the start
 * path if there is one. loadDirectory refills the shared fileItems list in place, and the adapter
 * reads that list, so each reload must be followed by notifyDataSetChanged. Selected files live in
 * selectedUris across directory changes and are re-marked when their directory is listed again.
 */
package com.alibaba.alimei.activity.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.activity.base.AbsBaseActivity;
import com.alibaba.alimei.base.utils.FileTypeUtils;
import com.alibaba.alimei.base.utils.DateFormats;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.alimei.util.AttachmentHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Header buttons (cancel, confirm, storage switch) go through onClick, and list rows go through
 * onItemClick.
 */
public class FileListActivity extends AbsBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String initialPath;
    /**
     * In folder mode, files and unwritable entries are hidden, taps on files do nothing, and
     * confirming returns the current directory instead of the selected files.
     */
    private boolean selectFolderMode;
    private ImageView cancelIcon;
    private TextView closeButton;
    private Button deviceButton;
    private Button sdcardButton;

    /**
     * Directory at which no back row is added. It is the parent of the first storage root, the
     * parent of external storage in the fallback, or the system root after the device button.
     */
    private String rootPath;
    private String currentPath;
    /**
     * Drives which half of the sdcard/device switch updateButtonStyles draws as pressed.
     */
    private boolean sdcardSelected = true;
    private View switcherContainer;
    private TextView titleView;
    private ListView fileListView;

    /**
     * Written only by loadStorageRoots and loadDirectory, and read by the adapter by position, so
     * it is cleared and refilled rather than replaced.
     */
    private ArrayList<FileItem> fileItems = new ArrayList<>();
    /**
     * Insertion order is kept, so the returned list follows tap order; the set is not cleared on
     * navigation, so selections span directories.
     */
    private HashSet<Uri> selectedUris = new LinkedHashSet<>();

    private FileAdapter adapter;

    /**
     * 不同文件类型的渲染策略实例
     */
    private EnumMap<ItemType, ItemRenderer> renderers = new EnumMap<ItemType, ItemRenderer>(ItemType.class);

    /**
     * Roots from the last multi-storage listing; BACK uses them to tell when the current directory
     * is a storage root.
     */
    private List<String> storagePaths;

    /**
     * Defaults to Long.MAX_VALUE when the extra is absent, so no size limit applies.
     */
    private long maxFileSize;

    /**
     * Defaults to 100 when the caller does not pass a limit.
     */
    private int maxFileCount;

    {
        // Created in an instance initializer so it exists before onCreate hands it to the list
        // view.
        adapter = new FileAdapter();
    }

    /**
     * Stays true except in folder mode, where AttachmentHelper decides; updateTitle uses it to
     * show either the switcher or the plain title.
     */
    private boolean showSwitcher = true;

    private boolean multiStorage;

    /**
     * 打开文件选择器
     *
     * @param from       当前发起请求的activity
     * @param selectMode 选择模式: true/false  true，仅文件夹模式 ；false 文件选择模式
     * @param curPath    初始路径
     * @param requestId  请求码
     */
    public static void launch(Activity from, boolean selectMode, String curPath, int requestId) {
        // The extra keys must match those read in onCreate; size and count limits are not set
        // here, so their defaults apply.
        Intent intent = new Intent(from, FileListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("extra_is_select_folder", selectMode);
        intent.putExtra("extra_from_select_folder", curPath);
        from.startActivityForResult(intent, requestId);
        // Slide-in from the bottom, paired with the exit_top animation in onBackPressed.
        from.overridePendingTransition(R.anim.enter_bottom, 0);
    }

    /**
     * 打开文件选择器
     *
     * @param from       当前发起请求的fragment
     * @param selectMode 选择模式: true/false  true，仅文件夹模式 ；false 文件选择模式
     * @param curPath    初始路径
     * @param requestId  请求码
     */
    public static void launch(Fragment from, boolean selectMode, String curPath, int requestId) {
        // The result goes to the fragment's onActivityResult, while the transition is applied to
        // its host activity.
        Intent intent = new Intent(from.getActivity(), FileListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("extra_is_select_folder", selectMode);
        intent.putExtra("extra_from_select_folder", curPath);
        from.startActivityForResult(intent, requestId);
        from.getActivity().overridePendingTransition(R.anim.enter_bottom, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxFileSize = getIntent().getLongExtra("extra_max_file_size", Long.MAX_VALUE);

        maxFileCount = getIntent().getIntExtra("extra_max_file_count", 100);

        selectFolderMode = getIntent().getBooleanExtra("extra_is_select_folder", false);
        initialPath = getIntent().getStringExtra("extra_from_select_folder");
        setContentView(R.layout.alm_activity_file_list);

        cancelIcon = (ImageView) findViewById(R.id.btn_cancel);
        cancelIcon.setOnClickListener(this);
        closeButton = (TextView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        closeButton.setText(R.string.okay_action);
        closeButton.setEnabled(false);

        titleView = (TextView) findViewById(R.id.title);
        switcherContainer = findViewById(R.id.alm_file_switcher_container);
        switcherContainer.setVisibility(View.VISIBLE);

        fileListView = (ListView) findViewById(R.id.list_file);
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(this);

        deviceButton = (Button) findViewById(R.id.btn_device);
        sdcardButton = (Button) findViewById(R.id.btn_sdcard);

        deviceButton.setOnClickListener(this);
        sdcardButton.setOnClickListener(this);

        // Renderers must be registered before the first list layout, because getView looks them up
        // by item type.
        setupRenderers();

        if (selectFolderMode) {
            showSwitcher = AttachmentHelper.isStorageSwitchEnabled();
        }

        // Fills the list with the storage roots first; a start path, if given, then replaces that
        // listing.
        loadStorageRoots();

        if (!TextUtils.isEmpty(initialPath)) {
            if (initialPath.startsWith("file:///")) {
                initialPath = Uri.parse(initialPath).getPath();
            }
            currentPath = initialPath;

            openInitialPath();
            updateTitle(new File(initialPath).getName());
        }
    }

    /**
     * Enables confirm because a directory is now open, which is what folder mode returns.
     */
    private void openInitialPath() {
        if (!TextUtils.isEmpty(currentPath)) {
            closeButton.setEnabled(true);
            loadDirectory(currentPath);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * getStoragePaths adds the primary storage before its try block, so it returns at least one
     * path; count is zero only when it throws, which selects the single-storage fallback below.
     */
    private void loadStorageRoots() {
        int count = getStorageCount();
        if (count == 0) {
            String state = Environment.getExternalStorageState();
            File sdcardDir = Environment.getExternalStorageDirectory();
            fileItems.clear();
            rootPath = sdcardDir.getParentFile().getAbsolutePath();
            currentPath = rootPath;
            loadDirectory(rootPath);
            multiStorage = false;
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(FileListActivity.this, R.string.sdcard_unmount, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reset so rootPath stays null if the parent lookup below throws.
            rootPath = null;
            List<String> roots = getStoragePaths();
            storagePaths = roots;

            fileItems.clear();
            if (roots != null && roots.size() > 0) {
                multiStorage = true;

                /**
                 * 取出所有根目录的上层目录路径
                 */
                try {
                    // The parent of the first root becomes rootPath, so a storage root's own
                    // listing still shows a back row. For example, a root of /storage/emulated/0
                    // gives /storage/emulated.
                    String rootFolder = new File(roots.get(0)).getParentFile().getAbsolutePath();
                    rootPath = rootFolder;
                } catch (Throwable e) {

                }

                // Synthetic rows named Sdcard0, Sdcard1, … in getStoragePaths order, where index 0
                // is the primary external storage.
                for (int i = 0, N = roots.size(); i < N; i++) {
                    String path = roots.get(i);
                    FileItem item = new FileItem();
                    item.name = "Sdcard" + i;
                    item.path = path;
                    item.type = ItemType.DIR;
                    item.iconRes = R.drawable.alm_space_folder;
                    fileItems.add(item);
                }

                updateTitle("Sdcard0");
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The text is set even when the title view is hidden, so it is correct once showSwitcher turns
     * false.
     */
    private void updateTitle(String title) {
        if (showSwitcher) {
            switcherContainer.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else {
            switcherContainer.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }

        titleView.setText(title);
    }

    /**
     * The primary external storage comes first. Further volumes come from StorageManager's
     * getVolumePaths, called through reflection, and are added only if they differ from the
     * primary (ignoring case), exist as directories and list at least one entry. Any failure is
     * logged and the list built so far is returned.
     */
    public List<String> getStoragePaths() {
        List<String> list = new ArrayList<String>();
        String sdcard_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        list.add(sdcard_path);

        StorageManager storageManager = null;
        try {
            storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            Method getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
            String[] paths = (String[]) getVolumePathsMethod.invoke(storageManager);
            if (paths == null || paths.length <= 0) {
                //无额外SDcard卡，直接返回默认的路径
                return list;
            }

            for (int i = 0, N = paths.length; i < N; i++) {
                File dir = new File(paths[i]);
                if (!sdcard_path.equalsIgnoreCase(paths[i]) && dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0) {
                        list.add(paths[i]);
                    }
                }
            }

        } catch (Throwable e) {
            DebugLog.error("FileListActivity", e);
        }
        return list;
    }

    private int getStorageCount() {
        int count = 0;
        try {
            List<String> paths = getStoragePaths();
            if (paths != null) {
                count = paths.size();
            }
        } catch (Throwable e) {
            DebugLog.error("FileListActivity", e);
        }

        return count;
    }

    private void setupRenderers() {
        renderers.put(ItemType.BACK, new BackItemRenderer());
        renderers.put(ItemType.DIR, new DirItemRenderer());
        renderers.put(ItemType.FILE, new FileItemRenderer());
    }

    /**
     * Exact, case-sensitive names, applied in every directory that is listed, not only the system
     * root.
     */
    private boolean isSystemDirectory(String name) {
        return !TextUtils.isEmpty(name) && (
                name.equals("app") ||
                        name.equals("bin") ||
                        name.equals("etc") ||
                        name.equals("fonts") ||
                        name.equals("framework") ||
                        name.equals("lib") ||
                        name.equals("usr")
        );
    }

    /**
     * Codes double as adapter view types and must stay within 0 to values().length−1, as
     * getViewTypeCount returns the enum size.
     */
    private static enum ItemType {
        BACK(0), DIR(1), FILE(2);

        private int code;

        private ItemType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem item = fileItems.get(position);
        File file = new File(item.path);

        switch (item.type) {
            // Opening a directory enables confirm and makes it the current path; the title becomes
            // the tapped name.
            case DIR: {
                closeButton.setEnabled(true);
                currentPath = file.getAbsolutePath();
                loadDirectory(currentPath);
                adapter.notifyDataSetChanged();
                updateTitle(item.name);
                break;
            }

            // In folder mode file rows are not shown, so this case only matters in file mode.
            case FILE: {
                if (!selectFolderMode) {
                    toggleSelection(view, item);
                }
                break;
            }

            // A back row's path is the parent of the current directory. When the current directory
            // is a storage root in multi-storage mode, that parent is not browsed; the synthetic
            // root list is rebuilt instead.
            case BACK: {
                if (currentPath != null && storagePaths != null && isStoragePath(currentPath) && multiStorage) {
                    loadStorageRoots();
                } else {
                    currentPath = file.getAbsolutePath();
                    loadDirectory(currentPath);
                    adapter.notifyDataSetChanged();
                    updateTitle(file.getName());
                }
                break;
            }
        }
    }

    /**
     * Plain string equality, so "/a/" and "/a" do not match.
     */
    private boolean isStoragePath(String path) {
        if (storagePaths == null || storagePaths.size() <= 0) {
            return false;
        }

        for (String p : storagePaths) {
            if (p == null) {
                continue;
            }

            if (p.equals(path)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The Uri built from the path is the key in selectedUris, so the same file gives an equal Uri
     * in every directory listing.
     */
    private void toggleSelection(View contentView, FileItem item) {
        Uri uri = Uri.fromFile(new File(item.path));

        // The size limit is checked first, so an oversized file is never selected. For example, a
        // limit of 10485760 shows "10.0MB" in the message.
        if (item.size > maxFileSize) {
            Toast.makeText(FileListActivity.this, "不能选择超过"
                    + formatSize(maxFileSize, true) + "大小的文件", Toast.LENGTH_SHORT).show();
            return;
        }

        // This check runs only before a select.
        if (!item.selected && selectedUris.size() >= maxFileCount) {
            Toast.makeText(FileListActivity.this, "不能选择超过" + maxFileCount + "个文件", Toast.LENGTH_SHORT).show();
            return;
        }

        // The state is flipped only after both limits pass, so a refused tap leaves the item and
        // the set unchanged.
        item.selected = !item.selected;

        if (item.selected) {
            selectedUris.add(uri);
        } else {
            selectedUris.remove(uri);
        }

        // Updates the tapped row's check icon directly, without a full adapter refresh.
        ImageView checkBox = findChildView(contentView, R.id.icon_select);
        checkBox.setImageResource(item.selected ?
                R.drawable.alm_file_suffix_select : R.drawable.alm_file_suffix_unselect);

        // For example, three selected files label the button as the okay text followed by "(3)";
        // none restores the plain text, the light color and the disabled state.
        int count = selectedUris.size();
        if (!selectFolderMode) {
            if (count == 0) {
                closeButton.setText(getString(R.string.okay_action));
                closeButton.setTextColor(getResources().getColor(R.color.alm_clickable_text_color_light));
            } else {
                closeButton.setTextColor(getResources().getColor(R.color.alm_clickable_text_color));
                closeButton.setText(getString(R.string.okay_action)
                        + "(" + count + ")");
            }

            closeButton.setEnabled(count > 0);
        }
    }

    /**
     * 加载指定目录下的所有非隐藏文件或目录列表
     */
    private List<FileItem> loadDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("指定的路径不能为空");
        }

        File dir = new File(path);
        if (dir.isFile()) {
            throw new IllegalArgumentException("指定的路径不能为文件: path = " + path);
        }

        fileItems.clear();

        File[] files = dir.listFiles();

        // listFiles gives null for an unreadable directory; the list then stays empty and no back
        // row is added.
        if (files == null) {
            return new ArrayList<>(0);
        }

        for (int i = 0, N = files.length; i < N; i++) {
            File file = files[i];
            // Folder mode drops unwritable entries and all files; hidden entries and
            // system-looking names are dropped in every mode.
            if (!file.canWrite() && selectFolderMode) {
                continue;
            }

            if (file.isFile() && selectFolderMode) {
                continue;
            }

            if (file.isHidden() || isSystemDirectory(file.getName())) {
                continue;
            }

            FileItem item = new FileItem();
            item.name = file.getName();
            item.path = file.getAbsolutePath();

            if (file.isDirectory()) {
                item.type = ItemType.DIR;
                item.iconRes = R.drawable.alm_space_folder;

            } else {
                item.type = ItemType.FILE;
                int fileType = FileTypeUtils.getIconResId(file.getName());
                item.iconRes = fileType;

                item.size = file.length();
                item.lastModified = file.lastModified();

                // Re-marks files chosen on an earlier visit to this directory.
                Uri uri = Uri.fromFile(file);

                if (selectedUris.contains(uri)) {
                    item.selected = true;
                }
            }

            fileItems.add(item);
        }

        // Directories sort before files. Within one type, names compare ignoring case, unless the
        // first characters are the same letter in different case; then the raw char difference
        // decides. For example, "Beta" versus "bird" gives 'B'−'b' = 66−98 = −32, so "Beta" comes
        // first. The back row is added after sorting.
        Collections.sort(fileItems, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                FileItem first = (FileItem) lhs;
                FileItem second = (FileItem) rhs;
                return compareItems(first, second);
            }

            public int compareItems(FileItem first, FileItem second) {
                int ret = 0;

                if (ItemType.DIR == first.type && ItemType.FILE == second.type) {
                    return -1;

                } else if (ItemType.FILE == first.type && ItemType.DIR == second.type) {
                    return 1;

                } else {
                    String fn1 = first.name;
                    String fn2 = second.name;

                    // charAt(0) needs a non-empty name, which listed file names provide.
                    char ch1 = fn1.charAt(0);
                    char ch2 = fn2.charAt(0);
                    char lc1 = Character.toLowerCase(ch1);
                    char lc2 = Character.toLowerCase(ch2);

                    if (lc1 == lc2 && ch1 != ch2) {
                        return ch1 - ch2;

                    } else {
                        ret = fn1.compareToIgnoreCase(fn2);
                    }
                }
                return ret;
            }
        });

        // Needs currentPath to be set. The back row goes to the top unless the current directory
        // is rootPath; it shows the current directory's name but points to its parent.
        if (!currentPath.equals(rootPath)) {
            File curDir = new File(currentPath);
            String fn = curDir.getName();
            String parentDir = curDir.getParentFile().getAbsolutePath();

            FileItem item = new FileItem();
            item.type = ItemType.BACK;
            item.name = fn;
            item.path = parentDir;
            item.iconRes = R.drawable.alm_file_back;
            fileItems.add(0, item);
        }

        return fileItems;
    }

    /**
     * Unchecked cast: the caller's target type must match the view class found.
     */
    @SuppressWarnings("unchecked")
    private static <T> T findChildView(View parentView, int viewId) {
        return (T) parentView.findViewById(viewId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the switch segments from sdcardSelected when the screen returns.
        updateButtonStyles();
    }

    @Override
    public void onClick(View view) {
        // A result code of 0 equals RESULT_CANCELED.
        if (view == cancelIcon) {
            setResult(0, null);
            onBackPressed();

        } else if (closeButton == view) {
            ArrayList<Uri> uris = new ArrayList<Uri>(selectedUris.size());
            uris.addAll(selectedUris);

            // Folder mode returns one Uri for currentPath. File mode returns the selected Uris as
            // a list in tap order under EXTRA_STREAM.
            if (selectFolderMode) {
                Intent intent = new Intent();
                Uri dirUri = Uri.fromFile(new File(currentPath));
                intent.putExtra(Intent.EXTRA_STREAM, dirUri);
                setResult(Activity.RESULT_OK, intent);

            } else {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                setResult(Activity.RESULT_OK, intent);
            }

            onBackPressed();

        } else if (view == sdcardButton) {
            // Rebuilds the storage listing, which also resets rootPath and currentPath.
            loadStorageRoots();
            sdcardSelected = true;
            updateButtonStyles();

        } else if (view == deviceButton) {
            // The system directory becomes rootPath, so its listing has no back row.
            String rootDir = Environment.getRootDirectory().getAbsolutePath();
            setRootPath(rootDir);
            sdcardSelected = false;
            updateButtonStyles();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.exit_top);
    }

    private void updateButtonStyles() {
        if (sdcardSelected) {
            sdcardButton.setBackgroundResource(R.drawable.alm_btn_search_sort_bg_right_pressed);
            sdcardButton.setTextColor(getResources().getColor(R.color.new_white_text_color));
            deviceButton.setBackgroundResource(R.drawable.alm_btn_search_sort_bg_left_normal);
            deviceButton.setTextColor(getResources().getColor(R.color.alm_clickable_text_color));

        } else {
            deviceButton.setBackgroundResource(R.drawable.alm_btn_search_sort_bg_left_pressed);
            deviceButton.setTextColor(getResources().getColor(R.color.new_white_text_color));
            sdcardButton.setBackgroundResource(R.drawable.alm_btn_search_sort_bg_right_normal);
            sdcardButton.setTextColor(getResources().getColor(R.color.alm_clickable_text_color));
        }
    }

    /**
     * The path becomes both the navigation root and the current directory, and is then listed and
     * shown.
     */
    private void setRootPath(String rootPath) {
        this.rootPath = rootPath;
        currentPath = this.rootPath;
        loadDirectory(this.rootPath);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads fileItems directly, so every change to that list needs notifyDataSetChanged.
     */
    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileItems.size();
        }

        @Override
        public Object getItem(int position) {
            return fileItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Using the type code as the view type means a recycled row always comes from the same
         * renderer.
         */
        @Override
        public int getItemViewType(int position) {
            return fileItems.get(position).type.getCode();
        }

        @Override
        public int getViewTypeCount() {
            return ItemType.values().length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileItem item = fileItems.get(position);
            if (item == null) {
                throw new IllegalStateException("获取的数据不能为空");
            }

            // BACK and DIR rows share DirItemRenderer's layout through inheritance.
            ItemRenderer renderer = renderers.get(item.type);

            return renderer.render(position, convertView, parent, item);
        }
    }

    private abstract class ItemRenderer {
        public abstract View render(int position, View convertView, ViewGroup parent, FileItem item);
    }

    public class BackItemRenderer extends DirItemRenderer {

    }

    private class DirItemRenderer extends ItemRenderer {

        @Override
        public View render(int position, View convertView, ViewGroup parent, FileItem item) {
            Context context = parent.getContext();
            View contentView = convertView;
            DirViewHolder contentHolder = null;

            // A new view is inflated only when there is none to recycle; otherwise the holder
            // stored in its tag is reused.
            if (contentView == null) {
                contentView = View.inflate(context, R.layout.alm_file_dir_list_item, null);
                contentHolder = new DirViewHolder();
                contentHolder.nameView = findChildView(contentView, R.id.file_name);
                contentHolder.icon = findChildView(contentView, R.id.icon_token);
                contentView.setTag(contentHolder);
            } else {
                contentHolder = (DirViewHolder) contentView.getTag();
            }

            contentHolder.icon.setImageResource(item.iconRes);
            contentHolder.nameView.setText(item.name);

            return contentView;
        }

        private class DirViewHolder {
            ImageView icon;
            TextView nameView;
        }
    }

    private class FileItemRenderer extends ItemRenderer {

        @Override
        public View render(int position, View convertView, ViewGroup parent, FileItem item) {
            Context context = parent.getContext();
            View contentView = convertView;
            // The holder is replaced from the tag when a view is recycled, so bindings always
            // match this row's views.
            FileViewHolder contentHolder = new FileViewHolder();
            if (contentView == null) {
                contentView = View.inflate(context, R.layout.alm_file_list_item, null);
                contentHolder.selectIcon = FileListActivity.findChildView(contentView, R.id.icon_select);
                contentHolder.typeIcon = FileListActivity.findChildView(contentView, R.id.icon_token);
                contentHolder.nameView = FileListActivity.findChildView(contentView, R.id.file_name);
                contentHolder.sizeView = FileListActivity.findChildView(contentView, R.id.file_size);
                contentView.setTag(contentHolder);

            } else {
                contentHolder = (FileItemRenderer.FileViewHolder) contentView.getTag();
            }

            contentHolder.typeIcon.setImageResource(item.iconRes);

            contentHolder.selectIcon.setImageResource(item.selected ?
                    R.drawable.alm_file_suffix_select : R.drawable.alm_file_suffix_unselect);

            contentHolder.nameView.setText(item.name);

            // Uses the short units, for example 2048 gives "2.0K" and 500 gives "500.0B".
            String size = formatSize(item.size, false);
            String timeStr = DateFormats.formatDate(context.getApplicationContext(), item.lastModified, 21);
            StringBuilder buf = new StringBuilder(size);
            buf.append(" , ");
            buf.append(timeStr);
            contentHolder.sizeView.setText(buf.toString());

            return contentView;
        }

        private class FileViewHolder {
            ImageView typeIcon;
            ImageView selectIcon;
            TextView nameView;
            TextView sizeView;
        }
    }

    /**
     * size and lastModified are set only for FILE rows; selected is used only by FILE rows.
     */
    private class FileItem {
        String name;
        ItemType type;
        String path;
        boolean selected;
        int iconRes;
        long size;
        long lastModified;
    }

    /**
     * Steps are powers of 1024, and simple adds "B" to the unit. Values round half-up to two
     * decimals, then doubleValue drops trailing zeros: 1536 with simple gives 1.50 and then
     * "1.5KB". Below 1024 the raw double is used, so 500 gives "500.0B".
     */
    private String formatSize(long originSize, boolean simple) {
        String suffix = null;
        String format = null;
        double size = originSize * 1.0;
        if (originSize < 1024) {
            format = size + "B";

        } else if (originSize < 1048576) {
            suffix = "K";
            size = size / 1024;

        } else if (originSize < 1073741824) {
            suffix = "M";
            size = size / 1048576;

        } else if (originSize < 1099511627776L) {
            suffix = "G";
            size = size / 1073741824;

        } else {
            suffix = "T";
            size = size / 1099511627776.0;
        }

        if (format == null) {
            if (simple) {
                suffix += "B";
            }

            try {
                BigDecimal bigDecimal = new BigDecimal(size);
                bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                format = bigDecimal.doubleValue() + suffix;
            } catch (Throwable e) {
                format = size + suffix;
            }

        }

        return format;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (renderers != null) {
            renderers.clear();
            renderers = null;
        }
        if (fileItems != null) {
            fileItems.clear();
            fileItems = null;
        }
        if (selectedUris != null) {
            selectedUris.clear();
            selectedUris = null;
        }
    }
}
