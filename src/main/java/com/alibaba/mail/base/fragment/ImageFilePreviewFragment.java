/*
 * Shows a swipeable preview of image attachments described by FilePreviewData, and offers saving
 * them to a pictures folder or sharing them. Remote "http" images are downloaded into an
 * app-private cache file named from the MD5 of the URL, and local "file" URLs are read in place.
 * getCacheFile, isImageCached and getImagePath all derive the same cache path, so a download
 * written by loadFullImage is later found by the cache checks. The save and open actions act on
 * items.get(currentPosition) and proceed only when that image is cached; saving hands the copy to
 * SaveImageRunnable on a named task runner.
 */
package com.alibaba.mail.base.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.DownloadCallback;
import com.alibaba.mail.base.FontConfig;
import com.alibaba.mail.base.fragment.base.BaseImagePreviewFragment;
import com.alibaba.mail.base.popup.MenuPopupWindow;
import com.alibaba.mail.base.preview.FilePreviewData;
import com.alibaba.mail.base.widget.ImageWrapperView;
import com.alibaba.mail.base.widget.ProgressWheel;

import app.util2.FileUtils2;
import app.util2.MimeTypeUtil;
import app.util2.ToastUtils2;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.resource.IdRes;
import app.resource.LayoutIds;
import app.resource.StringRes2;
import storage.StorageDirs;
import app.task.TaskRunnerFactory;
import app.util4.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageFilePreviewFragment extends BaseImagePreviewFragment<FilePreviewData> implements View.OnClickListener {

    @Override
    protected List<FilePreviewData> loadItems() {
        // The list stored by newInstance under "extra_data" is returned as is, so the preview
        // pages follow the caller's order.
        return getArguments().getParcelableArrayList("extra_data");
    }

    @Override
    protected void afterActionBarInit() {
        setLeftButton(StringRes2.backIcon);

        Bundle arguments = getArguments();
        // newInstance never sets "title", so fragments built through it always fall back to the
        // generic preview title.
        String title = arguments.getString("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle(StringRes2.previewTitle);
        }

        // A missing key reads as false, which allows saving.
        boolean forbidSave = arguments.getBoolean("extra_preview_forbidden_save");

        FontConfig config = BaseComponent.getConfig();
        // The "more" menu with save and open appears only when a config exists, it is enabled, and
        // the caller did not forbid saving.
        if (config != null && config.getEnabled() && !forbidSave) {
            addOpsItem(MenuItem2.ofActionAndIcon(MENU_OPS, StringRes2.moreIcon), opsMenuListener);
        }

        setLeftClickListener(this);
    }

    @Override
    protected void loadFullImage(final View view, FilePreviewData data, final DownloadCallback<FilePreviewData> callback) {
        // The check is a prefix match, so "https" URLs also pass; "file" URLs and anything else
        // report failure without downloading.
        File to;
        final String url = data.url;

        if (url == null) {
            callback.onComplete(false, null);
            return;
        }

        if (!url.startsWith("http")) {
            callback.onComplete(false, null);
            return;
        }

        to = getCacheFile(data);

        // always download a fresh copy
        if (to.exists()) {
            to.delete();
        }

        FileUtils2.downloadFileAsync(url, to, new DownloadCallback<Void>() {

            @Override
            public void onComplete(boolean success, File file) {
                // The outer callback runs before the size is recorded, so work it does
                // synchronously still sees the old size.
                callback.onComplete(success, file);
                // When the item's size was unknown (zero or less), the downloaded length becomes
                // the size, and later isImageCached calls compare against it.
                if (data.size <= 0 && success) {
                    data.size = file.length();
                }
            }

            @Override
            public void onProgress(Void aVoid, int progress) {
                callback.onProgress(data, progress);
            }

            @Override
            public void onLoaded(Void aVoid) {
                callback.onLoaded(data);
            }
        });
    }

    @Override
    protected String getImagePath(FilePreviewData data) {
        String url = data.url;

        if (url == null) {
            return null;
        }

        if (url.startsWith("file")) {
            return Uri.parse(url).getPath();
        } else if (url.startsWith("http")) {
            File cacheFile = getCacheFile(data);

            // An "http" image has a path only once its cache file exists, so callers get null
            // until the download has written it.
            if (!cacheFile.exists()) {
                return null;
            } else {
                return cacheFile.getAbsolutePath();
            }
        }

        return null;
    }

    @Override
    protected boolean isImageCached(FilePreviewData data) {
        String url = data.url;
        if (url == null) {
            return false;
        }

        if (url.startsWith("file")) {
            return new File(Uri.parse(url).getPath()).exists();
        } else if (url.startsWith("http")) {
            File cacheFile = getCacheFile(data);
            if (!cacheFile.exists()) {
                return false;
            } else if (data.size <= 0 || (cacheFile.length() == data.size)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (IdRes.leftButton == id) {
            goBack();
        }
    }

    private void openFile() {
        Context context = BaseComponent.getContext();
        // The save and open actions both refuse to act until the current page's image is fully
        // cached or present locally.
        if (!isImageCached(items.get(currentPosition))) {
            ToastUtils2.showShortToast(context, StringRes2.imageNotLoaded);
            return;
        }

        FileUtils2.shareFile(getActivity(), getImagePath(items.get(currentPosition)), items.get(currentPosition).fileName);
    }

    /**
     * The cache location depends only on the URL and the file extension, so the same URL always
     * maps to the same file, whichever item object holds it.
     */
    private File getCacheFile(FilePreviewData data) {
        if (data == null) {
            return null;
        }

        // The "image" subfolder is created on first use under the app's external documents folder.
        File dir = new File(getAppContext().getExternalFilesDir(StorageDirs.documentsDirName), "image");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String ext = FileUtils2.getFileExtension(data.fileName);
        String fn = Md5Utils.md5String(data.url);
        File to;
        if (!TextUtils.isEmpty(ext)) {
            // For example, a URL whose MD5 is "abc…" with fileName "photo.jpg" maps to "abc….jpg",
            // and a name without an extension maps to the bare hash.
            to = new File(dir, fn + "." + ext);
        } else {
            to = new File(dir, fn);
        }
        return to;
    }

    @Override
    protected ImageWrapperView findImageView(View view) {
        return (ImageWrapperView) findViewIn(view, IdRes.imageView);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.imagePreviewItem;
    }

    @Override
    protected void updateItemView(View view, FilePreviewData data) {
    }

    @Override
    protected ProgressWheel findProgressWheel(View view) {
        return (ProgressWheel) findViewIn(view, IdRes.progressWheel);
    }

    private void saveImage() {
        Context context = BaseComponent.getContext();
        if (!isImageCached(items.get(currentPosition))) {
            ToastUtils2.showShortToast(context, StringRes2.imageNotLoaded);
            return;
        }

        FilePreviewData data = items.get(currentPosition);

        String picDir = FileUtils2.getPicturesDir(context);
        if (TextUtils.isEmpty(picDir)) {
            // Falls back to the app's own external pictures folder when the helper returns no
            // directory.
            picDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        }

        File dir = new File(picDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String ext = MimeTypeUtil.getFileExtension(data.fileName);
        // The name is the String hashCode of the current time joined with the file name, so
        // repeated saves of one image get distinct files; the hash can be negative, giving names
        // like "-1234567.png".
        String fn = String.valueOf((System.currentTimeMillis() + data.fileName).hashCode());
        File to;
        if (!TextUtils.isEmpty(ext)) {
            to = new File(dir, fn + "." + ext);
        } else {
            to = new File(dir, fn);
        }

        SaveImageRunnable saveRunnable = new SaveImageRunnable(this, data, to, context);
        // The copy is not done inline here; SaveImageRunnable does it and posts a success or
        // failure toast back through the main handler.
        TaskRunnerFactory.createNamed("ImageFilePreviewFragment").execute(saveRunnable);
    }

    private MenuItemClickListener<View> opsMenuListener = new MenuItemClickListener<View>() {
        @Override
        public void onMenuItemClick(MenuItem2 item, View view) {
            // Only the action bar's "more" item carries MENU_OPS, so this listener just opens the
            // popup.
            if (item.getAction() == MENU_OPS) {
                showOpsMenu(view);
            }
        }
    };

    private void showOpsMenu(View view) {
        MenuPopupWindow popupWindow = new MenuPopupWindow(getActivity());
        popupWindow.setItems(
                MenuItem2.ofIconTitle(MENU_SAVE, StringRes2.saveIcon, getString(StringRes2.saveImageTitle)),
                MenuItem2.ofIconTitle(MENU_OPEN_FILE, StringRes2.openIcon, getString(StringRes2.openFileTitle))
        );
        popupWindow.setOnMenuItemClickListener(new MenuItemClickListener<MenuPopupWindow>() {
            @Override
            public void onMenuItemClick(MenuItem2 item, MenuPopupWindow popupWindow) {
                int action = item.getAction();
                // Any action other than save or open is ignored.
                switch (action) {
                    case MENU_SAVE:
                        saveImage();
                        break;
                    case MENU_OPEN_FILE:
                        openFile();
                        break;
                }
            }
        });
        popupWindow.setDropDownGravity(Gravity.RIGHT);
        popupWindow.showAnchoredTo(view);
    }

    public static ImageFilePreviewFragment newInstance(List<FilePreviewData> items, int position, boolean forbiddenSave) {
        Bundle bundle = new Bundle();
        // The cast requires items to be an ArrayList at runtime; any other List implementation
        // throws ClassCastException.
        bundle.putParcelableArrayList("extra_data", (ArrayList<? extends Parcelable>) items);
        bundle.putInt("extra_index", position);
        bundle.putBoolean("extra_preview_forbidden_save", forbiddenSave);
        ImageFilePreviewFragment fragment = new ImageFilePreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Distinct action ids: MENU_OPS marks the action bar item, and the other two mark popup
     * entries.
     */
    private static final int MENU_SAVE = 31;
    private static final int MENU_OPEN_FILE = 5;
    private static final int MENU_OPS = 12;
}
