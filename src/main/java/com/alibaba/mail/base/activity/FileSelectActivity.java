/*
 * Lets the user pick files or a folder and hands them back to the caller as file Uris under
 * Intent.EXTRA_STREAM. In file mode onCreate goes straight to the system document picker. The Uris
 * it returns are trimmed to maxCount, resolved to local files on a background TaskRunner and
 * filtered by maxFileSize. They are then delivered on the main thread, both as the activity result
 * and as a local broadcast. In folder mode a ViewPager shows one FileSelectFragment per storage
 * root, or one page for a start path, filled only after storage read permission is granted; the
 * fragments report back through the FileSelectListener methods. selectedPaths is the selection
 * state that acceptSelection toggles, isSelected reports and the confirm click returns outside
 * folder mode.
 */
package com.alibaba.mail.base.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.doraemon.utils.CommonUtils;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.fragment.FileSelectFragment;
import com.alibaba.mail.base.indicator.view.indicator.FixedIndicatorView;
import com.alibaba.mail.base.indicator.view.indicator.IndicatorViewPager;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import indicator.TabTransitionListener;
import app.util2.DeviceUtils;
import app.util2.FileUtils2;
import app.util2.MemoryUtils;
import app.util2.ToastUtils2;
import app.log4.Logger2;
import app.resource.ColorRes2;
import app.resource.IdRes;
import app.resource.LayoutIds;
import app.resource.StringRes2;
import app.task.TaskRunner;
import app.task.TaskRunnerFactory;
import app.util2.ViewUtils2;
import app.util4.CollectionUtils2;
import app.util4.MainHandler;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class FileSelectActivity extends BaseActivity implements FileSelectFragment.FileSelectListener {
    /**
     * Consulted at the top of every method: when AndroidInstantRuntime.support reports that
     * method's key as handled, the call and its arguments go to ipc$dispatch and the method's own
     * body is skipped.
     */
    private static transient IpChange $ipChange;
    private FixedIndicatorView indicatorView;
    private IndicatorViewPager indicatorPager;
    private TextView titleView;
    private TextView confirmButton;
    private TextView pathView;
    private ViewPager viewPager;
    /**
     * Stays null in file mode, because onCreate returns before creating it; onBackPressed uses
     * that null to fall back to default back handling.
     */
    private FileSelectPagerAdapter pagerAdapter;

    /**
     * Pages to show, one per entry; null until setupItems runs after permission is granted, so the
     * adapter reports no pages before that.
     */
    private List<FileEntry> items;
    private boolean selectFolder;
    /**
     * A non-empty value makes setupItems show just this one location instead of one tab per
     * storage root.
     */
    private String startPath;
    /**
     * Byte limit per file; the Long.MAX_VALUE default means no file is rejected for size unless
     * the caller sets the extra.
     */
    private long maxFileSize;
    private int maxCount;
    private HashSet<String> selectedPaths = new HashSet<>();
    /**
     * Only computed in folder mode, where it decides whether the system root directory gets a tab.
     */
    private boolean rootWritable;

    /**
     * Shared by the title and the confirm button, which are told apart by view id.
     */
    private View.OnClickListener clickListener = new ThrottledClickListener() {
        private static transient IpChange $ipChange;

        @Override
        public void onThrottledClick(View v) {
            IpChange $ipChange = this.$ipChange;
            if (AndroidInstantRuntime.support($ipChange, "1376704981")) {
                $ipChange.ipc$dispatch("1376704981", new Object[]{this, v});
                return;
            }
            final int id = v.getId();
            if (IdRes.confirmButton == id) {
                final Intent i = new Intent();
                // In folder mode the answer is the single directory the visible page is showing;
                // if that page is not a FileSelectFragment, the intent carries no stream at all.
                if (selectFolder) {
                    final Fragment f = pagerAdapter.getCurrentFragment();
                    if (f instanceof FileSelectFragment) {
                        final FileSelectFragment fileSelectFragment = (FileSelectFragment)f;
                        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileSelectFragment.getCurrentPath())));
                    }
                } else {
                    // Otherwise every selected path becomes a file Uri, in HashSet iteration order
                    // rather than the order the user picked them.
                    Iterator<String> iter = selectedPaths.iterator();
                    ArrayList<Uri> uris = new ArrayList<>(selectedPaths.size());
                    while (iter.hasNext()) {
                        Uri uri = Uri.fromFile(new File(iter.next()));
                        uris.add(uri);
                    }
                    i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }

                setResult(RESULT_OK, i);
                finish();
            } else if (IdRes.title == id) {
                finish();
            }
        }
    };

    /**
     * Extras must be read first, because selectFolder chooses the path taken. In file mode the
     * system ACTION_OPEN_DOCUMENT picker starts with request code 1 and the method returns before
     * any layout exists; the answer arrives in onActivityResult. In folder mode the layout, tabs
     * and adapter are built here, but pages are filled only once the permission request leads to
     * onGranted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1050310196")) {
            $ipChange.ipc$dispatch("-1050310196", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        readIntentExtras();
        if (!ViewUtils2.isActivityFinished(this) && (!selectFolder)) {
            final Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.setType("*/*");
            // Multiple selection is offered only when more than one file may be returned, so
            // maxCount 1 gives a single-choice picker.
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1 ? true : false);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(i, 1);
            return;
        }
        if (selectFolder) {
            rootWritable = DeviceUtils.isRootDirWritable();
        }
        setContentView(LayoutIds.activityFileSelect);
        initViews();
        bindClickListeners();
        final int normalColor = ColorRes2.tabTextNormal;
        final int selectedColor = ColorRes2.tabTextSelected;
        // The listener tints tab titles between the selected and normal colours as pages change.
        indicatorView.setOnTransitionListener(new TabTransitionListener().setColorRes(this, selectedColor, normalColor));
        pagerAdapter = new FileSelectPagerAdapter(getSupportFragmentManager());
        indicatorPager.setAdapter(pagerAdapter);
        // Must come last, since onGranted uses titleView, indicatorPager and the adapter created
        // above.
        requestStoragePermission();
    }

    /**
     * Turns the picker's answer into a Uri list. A missing intent or any result other than
     * RESULT_OK stops here, and an unknown request code is treated the same way; either case
     * closes the activity when finishOnFailure is set.
     */
    private void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data, boolean finishOnFailure) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1688337192")) {
            $ipChange.ipc$dispatch("1688337192", new Object[]{this, requestCode, resultCode, data, finishOnFailure});
            return;
        }
        if ((null == data) || (RESULT_OK != resultCode)) {
            // 失败直接返回
            if (finishOnFailure) {
                finish();
            }
            return;
        }

        if (1 == requestCode) {
            final List<Uri> uris = new ArrayList<>();
            // A multiple pick delivers its Uris in ClipData, while a single pick may only set
            // getData, so ClipData is checked first. Items without a Uri are skipped.
            ClipData clipData = data.getClipData();
            if ((null != clipData) && (clipData.getItemCount() > 0)) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    final ClipData.Item item = clipData.getItemAt(i);
                    if ((null != item) && (null != item.getUri())) {
                        uris.add(item.getUri());
                    }
                }
            } else if (null != data.getData()) {
                uris.add(data.getData());
            } else {
                Logger2.info("FileSelectActivity", "[handleActivityResult] fail for clipData empty and data.getData() null");
            }

            // Picks beyond the limit are dropped from the end: with maxCount 3 and five Uris,
            // subList(3, 5) is cleared, keeping the first three, and the user is shown the limit.
            if (uris.size() > maxCount) {
                ToastUtils2.showShortToast(this, String.format(getString(StringRes2.maxCountReached), maxCount));
                uris.subList(maxCount, uris.size()).clear();
            }

            resolveSelectedUris(uris, true);
        } else if (finishOnFailure) {
            finish();
        }
    }

    /**
     * An empty list ends here, finishing the activity when finishOnFailure is set and without
     * showing a dialog. Otherwise a loading dialog appears and the file lookups run on a named
     * TaskRunner, off the main thread. newUris is created here, filled by that task and handed
     * back to the main thread by convertUrisToFiles.
     */
    private void resolveSelectedUris(final List<Uri> uris, final boolean finishOnFailure) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1798171041")) {
            $ipChange.ipc$dispatch("-1798171041", new Object[]{this, uris, finishOnFailure});
            return;
        }
        if (CollectionUtils2.isCollectionEmpty(uris)) {
            if (finishOnFailure) {
                finish();
            }
            return;
        }

        showLoadingDialog(StringRes2.loadingTitle, StringRes2.loadingMessage);
        final TaskRunner runner = TaskRunnerFactory.createNamed("FileSelectActivity");
        final ArrayList<Uri> newUris = new ArrayList<>(uris.size());
        runner.execute(() -> {
            convertUrisToFiles(uris, newUris, finishOnFailure);
        });
    }

    /**
     * Without extras, size and count are unlimited, files rather than a folder are selected, and
     * the start path falls back to FileUtils2.getDocumentsDir.
     */
    private void readIntentExtras() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-441603466")) {
            $ipChange.ipc$dispatch("-441603466", new Object[]{this});
            return;
        }
        final Intent i = getIntent();
        maxFileSize = i.getLongExtra("extra_max_file_size", Long.MAX_VALUE);
        maxCount = i.getIntExtra("maxCount", Integer.MAX_VALUE);
        selectFolder = i.getBooleanExtra("extra_is_select_folder", false);
        startPath = i.getStringExtra("extra_from_select_folder");
        if (TextUtils.isEmpty(startPath)) {
            startPath = FileUtils2.getDocumentsDir(this);
        }
    }

    /**
     * Builds the page list. Without a start path there is one page per storage root plus the
     * system root directory. That root page is always added in file mode, but in folder mode only
     * when rootWritable is true. With a start path there is a single page, whose name is shown in
     * pathView in place of the tab strip.
     */
    private void setupItems() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1745681545")) {
            $ipChange.ipc$dispatch("1745681545", new Object[]{this});
            return;
        }
        titleView.setText(StringRes2.fileSelectTitle);

        items = new ArrayList<>();
        if (TextUtils.isEmpty(startPath)) {
            List<FileEntry> storageList = getStorageRoots();
            if (storageList.size() > 0) {
                items.addAll(storageList);
            }

            final FileEntry rootItem = createRootItem();
            if (selectFolder && rootWritable) {
                items.add(rootItem);
            } else if (!selectFolder) {
                items.add(rootItem);
            }
        } else {
            final FileEntry entry = createStartItem();
            items.add(entry);
            // 使用给定路径
            pathView.setVisibility(View.VISIBLE);
            indicatorView.setVisibility(View.GONE);
            pathView.setText(entry.title);
        }

        // 默认禁止选择
        if (!selectFolder) {
            // updateConfirmButton enables it again once acceptSelection records a path.
            confirmButton.setEnabled(false);
        }
    }

    private void bindClickListeners() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-448863169")) {
            $ipChange.ipc$dispatch("-448863169", new Object[]{this});
            return;
        }
        titleView.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "756714414")) {
            $ipChange.ipc$dispatch("756714414", new Object[]{this});
            return;
        }
        titleView = retrieveView(IdRes.title);
        indicatorView = retrieveView(IdRes.indicator);
        confirmButton = retrieveView(IdRes.confirmButton);
        pathView = retrieveView(IdRes.pathText);
        viewPager = retrieveView(IdRes.viewPager);
        indicatorPager = new IndicatorViewPager(indicatorView, viewPager);

        indicatorView.setSplitMethod(2);
    }

    /**
     * Page for the device's system root directory, with path and absolutePath both set to that
     * directory.
     */
    private FileEntry createRootItem() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-99742281")) {
            return (FileEntry) $ipChange.ipc$dispatch("-99742281", new Object[]{this});
        }

        FileEntry entry = new FileEntry();
        entry.title = getString(StringRes2.rootDirectory);
        entry.path = Environment.getRootDirectory().getAbsolutePath();
        entry.absolutePath = entry.path;
        return entry;
    }

    /**
     * If startPath begins with the external storage directory's path, path becomes that directory;
     * otherwise it is "/". For example, with external storage at /sdcard and startPath
     * /sdcard/Docs, path is /sdcard, absolutePath is /sdcard/Docs and the title is Docs.
     */
    private FileEntry createStartItem() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-702819590")) {
            return (FileEntry) $ipChange.ipc$dispatch("-702819590", new Object[]{this});
        }

        FileEntry entry = new FileEntry();
        File root = Environment.getExternalStorageDirectory();
        if (startPath.startsWith(root.getAbsolutePath())) {
            entry.path = root.getAbsolutePath();
        } else {
            entry.path = "/";
        }
        File startDir = new File(startPath);
        entry.title = startDir.getName();
        entry.absolutePath = startDir.getAbsolutePath();
        return entry;
    }

    /**
     * Counts the entries getVolumePaths returns, which always begin with the primary path, so the
     * count is at least 1 unless a throwable escapes; in that case it is logged and 0 is returned.
     */
    private int getStorageCount() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1594760546")) {
            return ((Integer) $ipChange.ipc$dispatch("-1594760546", new Object[]{this})).intValue();
        }
        try {
            final List<String> paths = getVolumePaths();
            return (null == paths) ? 0 : paths.size();
        } catch (Throwable t) {
            Logger2.error("FileSelectActivity", "FileSelectActivity", t);
        }
        return 0;
    }

    /**
     * With exactly one volume, primary external storage is listed only if it is mounted; otherwise
     * a toast is shown and the list stays empty. With any other count, each volume path becomes a
     * tab titled storageName plus its index, so two volumes give storageName0 and storageName1,
     * with no mount check.
     */
    private List<FileEntry> getStorageRoots() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "194883060")) {
            return (List<FileEntry>) $ipChange.ipc$dispatch("194883060", new Object[]{this});
        }
        int storageCount = 0;
        List<FileEntry> entries = new ArrayList<FileEntry>();
        if (1 == getStorageCount()) {
            final String state = Environment.getExternalStorageState();
            File rootDir = Environment.getExternalStorageDirectory();
            FileEntry entry = new FileEntry();
            entry.title = getString(StringRes2.storageName);
            entry.path = rootDir.getAbsolutePath();
            entry.absolutePath = entry.path;
            if (state.equals(Environment.MEDIA_MOUNTED))
                entries.add(entry);
            else
                ToastUtils2.showShortToast(this, StringRes2.storageUnavailable);
        } else {
            final List<String> paths = getVolumePaths();
            for (String path : paths) {
                FileEntry entry = new FileEntry();
                entry.title = getString(StringRes2.storageName) + storageCount;
                entry.path = path;
                entry.absolutePath = path;
                entries.add(entry);
                storageCount++;
            }
        }

        return entries;

    }

    /**
     * The primary external storage path always comes first. Further volumes come from
     * StorageManager's getVolumePaths, looked up by reflection. A volume is added only if it
     * differs from the primary path ignoring case, exists, is a directory and lists at least one
     * entry. If the reflective call fails, the error is logged and only the primary path is
     * returned.
     */
    public List<String> getVolumePaths() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-827976101")) {
            return (List<String>) $ipChange.ipc$dispatch("-827976101", new Object[]{this});
        }
        final List<String> paths = new ArrayList<>();
        final String primaryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        paths.add(primaryPath);
        try {
            StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
            Class<?> clz = sm.getClass();
            Method method = clz.getMethod("getVolumePaths");
            String[] result = (String[]) method.invoke(sm);

            if (null != result && result.length > 0) {
                for (int i = 0; i < result.length; ++i) {
                    File f = new File(result[i]);
                    if ((!primaryPath.equalsIgnoreCase(result[i])) && f.exists() && f.isDirectory()) {
                        File[] files = f.listFiles();
                        if (files != null && files.length > 0) {
                            paths.add(result[i]);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Logger2.error("FileSelectActivity", "FileSelectActivity", t);
        }
        return paths;
    }

    /**
     * Called by a fragment when it shows a directory. pathView is visible only when setupItems
     * used a start path, so in tab mode the path text is left alone.
     */
    @Override
    public void onDirectoryLoaded(String path) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1242198023")) {
            $ipChange.ipc$dispatch("1242198023", new Object[]{this, path});
            return;
        }
        if (pathView.getVisibility() == View.VISIBLE) {
            pathView.setText(path);
        }
    }

    /**
     * Decides whether a tap on path takes effect and, if it does, toggles path in selectedPaths. A
     * new path is refused once maxCount paths are held, so a fourth path with maxCount 3 is
     * rejected, while a path already selected passes that check. A file longer than maxFileSize is
     * refused; a directory or missing file has File.length 0. Each refusal shows a toast and
     * returns false; on success the confirm button is refreshed.
     */
    @Override
    public boolean acceptSelection(String path) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1184254787")) {
            return ((Boolean) $ipChange.ipc$dispatch("1184254787", new Object[]{this, path})).booleanValue();
        }
        final File file = new File(path);
        final long length = file.length();
        final boolean selected = selectedPaths.contains(path);
        // 1. 已达最大数目上限
        if ((!selected) && (selectedPaths.size() >= maxCount)) {
            ToastUtils2.showShortToast(this, String.format(getString(StringRes2.maxCountReached), maxCount));
            return false;
        }

        // 2. 达到最大文件大小
        if (length > maxFileSize) {
            final String limit = MemoryUtils.formatSize(maxFileSize);
            ToastUtils2.showShortToast(this, getString(StringRes2.maxFileSizeReached) + limit);
            return false;
        }

        if (selected) {
            selectedPaths.remove(path);
        } else {
            selectedPaths.add(path);
        }

        updateConfirmButton();
        return true;
    }

    /**
     * With two paths selected the button is enabled and reads the OK text followed by (2); with
     * none it is disabled and shows the plain OK text.
     */
    private void updateConfirmButton() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-383668820")) {
            $ipChange.ipc$dispatch("-383668820", new Object[]{this});
            return;
        }
        final int selectedCount = selectedPaths.size();
        if (selectedCount > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setText(getString(android.R.string.ok) + "(" + selectedCount + ")");
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setText(getString(android.R.string.ok));
        }
    }

    /**
     * Runs on the main thread after the background lookup. The same list, possibly empty if every
     * Uri was skipped, is set as the RESULT_OK result and also sent through LocalBroadcastManager
     * as action_file_select. The activity closes only when finishOnFailure is set.
     */
    private void deliverResult(final ArrayList<Uri> uris, final boolean finishOnFailure) {
        dismissLoadingDialog();
        final Intent i = new Intent();
        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        setResult(RESULT_OK, i);

        final Intent broadcast = new Intent("action_file_select");
        broadcast.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        LocalBroadcastManager.getInstance(FileSelectActivity.this).sendBroadcast(broadcast);

        if (finishOnFailure) {
            finish();
        }
    }

    /**
     * Runs on the TaskRunner thread. Each Uri is turned into a local path with
     * FileUtils2.getFilePathAllowingCopy. Null Uris and empty paths are skipped, and so are files
     * over maxFileSize, which also set a flag so the user sees a single toast however many were
     * too large. Kept files are rewritten as file Uris.
     */
    private void convertUrisToFiles(List uris, ArrayList newUris, final boolean finishOnFailure) {
        boolean tooLarge = false;
        for (Uri uri : (List<Uri>)uris) {
            if (null == uri) {
                continue;
            }
            final String path = FileUtils2.getFilePathAllowingCopy(BaseComponent.getContext(), uri, true);
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            final File file = new File(path);
            if (file.length() > maxFileSize) {
                tooLarge = true;
                continue;
            }
            newUris.add(Uri.fromFile(file));
        }

        // Copied into a final local so the lambda can capture it; the toast and delivery then run
        // on the main thread through MainHandler.
        final boolean showSizeLimit = tooLarge;
        MainHandler.getInstance().post(() -> {
            if (showSizeLimit) {
                ToastUtils2.showShortToast(this, getString(StringRes2.maxFileSizeReached) + MemoryUtils.formatSize(maxFileSize));
            }
            deliverResult(newUris, finishOnFailure);
        });
    }

    /**
     * Lets fragments show each item's check state from the same set that acceptSelection edits.
     */
    @Override
    public boolean isSelected(String path) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1714472021")) {
            return ((Boolean) $ipChange.ipc$dispatch("-1714472021", new Object[]{this, path})).booleanValue();
        }

        return selectedPaths.contains(path);
    }

    /**
     * Skipped once the activity is finishing; otherwise finishOnFailure is true, so a failed or
     * cancelled pick closes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-804734955")) {
            $ipChange.ipc$dispatch("-804734955", new Object[]{this, requestCode, resultCode, data});
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (!ViewUtils2.isActivityFinished(this)) {
            handleActivityResult(requestCode, resultCode, data, true);
        }
    }

    /**
     * In folder mode the visible page first tries to move up a directory, and back leaves the
     * activity only when navigateUp returns false. In file mode the adapter is null and back
     * behaves normally.
     */
    @Override
    public void onBackPressed() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1534631083")) {
            $ipChange.ipc$dispatch("1534631083", new Object[]{this});
            return;
        }
        if (null == pagerAdapter) {
            super.onBackPressed();
            return;
        }

        final Fragment f = pagerAdapter.getCurrentFragment();
        FileSelectFragment fragment = (FileSelectFragment)f;
        if (!fragment.navigateUp()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-972382708")) {
            $ipChange.ipc$dispatch("-972382708", new Object[]{this});
            return;
        }
        super.onDestroy();

        if (null != selectedPaths) {
            selectedPaths.clear();
            selectedPaths = null;
        }
    }

    @Override
    protected boolean isEnableActionBar() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "587323355")) {
            return ((Boolean) $ipChange.ipc$dispatch("587323355", new Object[]{this})).booleanValue();
        }
        return false;
    }

    /**
     * The base check still runs, but its answer is ignored and sliding is always refused.
     */
    @Override
    public boolean canSlide(float downX, float movedX) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "719306694")) {
            return ((Boolean) $ipChange.ipc$dispatch("719306694", new Object[]{this, Float.valueOf(downX), Float.valueOf(movedX)})).booleanValue();
        }
        super.canSlide(downX, movedX);
        return false;
    }

    /**
     * Builds the pages, then has the indicator pager rebuild its tabs and pages from the new list.
     */
    @Override
    public void onGranted(List<String> permissions, boolean isAll) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1649742920")) {
            $ipChange.ipc$dispatch("-1649742920", new Object[]{this, permissions, Boolean.valueOf(isAll)});
            return;
        }
        setupItems();
        indicatorPager.notifyDataSetChanged();
    }

    /**
     * Without read access nothing can be listed, so the activity closes after the base class has
     * handled the denial.
     */
    @Override
    public void onDenied(List<String> permissions, boolean quick) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1080826906")) {
            $ipChange.ipc$dispatch("1080826906", new Object[]{this, permissions, Boolean.valueOf(quick)});
            return;
        }
        super.onDenied(permissions, quick);

        finish();
    }

    /**
     * The answer comes back through onGranted or onDenied.
     */
    private void requestStoragePermission() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "232077449")) {
            $ipChange.ipc$dispatch("232077449", new Object[]{this});
            return;
        }
        // From target 33 on, storage reads are asked as the media permissions.
        if (CommonUtils.needCompatTarget33(this)) {
            requestPermission("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        } else {
            requestPermission("android.permission.READ_EXTERNAL_STORAGE");
        }
    }

    /**
     * Reads the activity's items and selectFolder directly, so it must be notified after items is
     * replaced.
     */
    @SuppressWarnings("static-access")
    public class FileSelectPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private static transient IpChange $ipChange;

        public FileSelectPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Each call creates a new fragment for the entry, with this activity set as its listener.
         */
        @Override
        public Fragment getFragmentForPage(int position) {
            IpChange $ipChange = this.$ipChange;
            if (AndroidInstantRuntime.support($ipChange, "-2011693019")) {
                return (Fragment) $ipChange.ipc$dispatch("-2011693019", new Object[]{this, Integer.valueOf(position)});
            }
            FileEntry entry = items.get(position);
            FileSelectFragment fragment = FileSelectFragment.newInstance(entry.path, entry.absolutePath, selectFolder);
            fragment.setListener(FileSelectActivity.this);
            return fragment;
        }

        @Override
        public int getCount() {
            IpChange $ipChange = this.$ipChange;
            if (AndroidInstantRuntime.support($ipChange, "-2048125498")) {
                return ((Integer) $ipChange.ipc$dispatch("-2048125498", new Object[]{this})).intValue();
            }
            // Zero until setupItems has run.
            return (null == items) ? 0 : items.size();
        }

        /**
         * The inflated fileSelectTab layout is used directly as the TextView that shows the title;
         * a recycled convertView is reused as is.
         */
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            IpChange $ipChange = this.$ipChange;
            if (AndroidInstantRuntime.support($ipChange, "2048591303")) {
                return (View) $ipChange.ipc$dispatch("2048591303", new Object[]{this, Integer.valueOf(position), convertView, container});
            }
            final TextView tv;
            if (null == convertView) {
                convertView = View.inflate(container.getContext(), LayoutIds.fileSelectTab, null);
            }
            if (null != items) {
                final FileEntry entry = items.get(position);
                tv = (TextView) convertView;
                tv.setText(entry.title);
            }
            return convertView;
        }

        /**
         * POSITION_NONE marks every existing page as stale, so notifyDataSetChanged recreates them
         * all instead of keeping old fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            IpChange $ipChange = this.$ipChange;
            if (AndroidInstantRuntime.support($ipChange, "-1435956485")) {
                return ((Integer) $ipChange.ipc$dispatch("-1435956485", new Object[]{this, object})).intValue();
            }

            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * path and absolutePath are passed unchanged to FileSelectFragment.newInstance. They differ
     * only for a start path, where path is the storage root or "/" and absolutePath is the start
     * directory; title labels the tab.
     */
    private static class FileEntry {
        String path;
        String absolutePath;
        String title;
    }
}
