/*
 * Pages through device image paths, taken from one album when an album name is given or from all
 * images otherwise, and lets the user toggle a selection on each page. onCreate reads the
 * arguments into the shared selectedPaths set, and onActivityCreated then calls refreshData, which
 * loads paths on a named background runner and passes them to setItems on the UI thread. Each
 * page's selection label toggles that set and refreshes the count on the right button. The right
 * button returns the selection as a String array under EXTRA_STREAM with RESULT_OK, and the left
 * button returns RESULT_CANCELED.
 */
package com.alibaba.mail.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.mail.base.DownloadCallback;
import com.alibaba.mail.base.fragment.base.BaseImagePreviewFragment;
import com.alibaba.mail.base.widget.ImageWrapperView;
import com.alibaba.mail.base.widget.ProgressWheel;

import app.resource.ColorRes2;
import app.resource.IdRes;
import app.resource.LayoutIds;
import app.resource.StringRes2;

import app.task.TaskRunnerFactory;

import app.util2.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Previews the images of an album and lets the user pick some of them.
 */
public class ImagePreviewPickupFragment extends BaseImagePreviewFragment<String> implements View.OnClickListener {

    // params
    private List<String> imageList;
    private String albumName;
    private String title;
    private boolean enableActionBar;
    /**
     * Holding the picks in a HashSet collapses duplicate paths from the arguments, but it also
     * means the returned order follows set iteration, not the order the user picked in.
     */
    private Set<String> selectedPaths;

    /**
     * Needs arguments to be set, which newInstance does. A null or empty extra_selection_list
     * leaves the set empty; otherwise those paths start out selected.
     */
    private boolean readArguments() {
        Bundle bundle = getArguments();
        enableActionBar = bundle.getBoolean("extra_enable_actionbar");
        albumName = bundle.getString("extra_selection_album_name");
        title = bundle.getString("title");
        List<String> list = bundle.getStringArrayList("extra_selection_list");
        selectedPaths = new HashSet<String>();
        if (list != null && !list.isEmpty()) {
            selectedPaths.addAll(list);
        }

        return true;
    }

    /**
     * Copies the caller's mappings into a fresh Bundle, so keys added to args afterwards do not
     * reach this fragment.
     */
    public static ImagePreviewPickupFragment newInstance(Bundle args) {
        Bundle data = new Bundle();
        data.putAll(args);
        ImagePreviewPickupFragment fragment = new ImagePreviewPickupFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Called when a page is bound and again after every toggle, so the label and colour always
     * match set membership.
     */
    private void updateItemSelection(final TextView selectionView, final String path) {
        if (selectedPaths.contains(path)) {
            selectionView.setText(StringRes2.selected);
            selectionView.setTextColor(getResources().getColor(ColorRes2.selected));
        } else {
            selectionView.setText(StringRes2.unselected);
            selectionView.setTextColor(getResources().getColor(ColorRes2.unselected));
        }
    }

    @Override
    protected void afterActionBarInit() {
        setLeftButton(StringRes2.cancel);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle(StringRes2.defaultTitle);
        }
        showRightButton(true);
        // Runs here so that any count restored from the arguments is shown before the user touches
        // a page.
        updateRightButton();

        setLeftClickListener(this);
        setRightClickListener(this);
    }

    @Override
    protected boolean isActionBarOverlay() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.imagePreviewPickup;
    }

    @Override
    protected List<String> loadItems() {
        return null;
    }

    @Override
    protected void loadFullImage(View targetView, String path, DownloadCallback<String> callback) {
        if (path.startsWith("http")) {

        }
    }

    @Override
    protected String getImagePath(String path) {
        return (path.startsWith("file")) ? Uri.parse(path).getPath() : path;
    }

    @Override
    protected boolean isImageCached(String path) {
        // Only a file URI whose file exists on disk counts as cached; every other path reports
        // false.
        if (path.startsWith("file")) {
            Uri uri = Uri.parse(path);
            File file = new File(uri.getPath());
            return file.exists();
        } else {
            return false;
        }
    }

    @Override
    protected ImageWrapperView findImageView(View rootView) {
        return (ImageWrapperView) findViewIn(rootView, IdRes.imageWrapper);
    }

    @Override
    protected ProgressWheel findProgressWheel(View rootView) {
        return (ProgressWheel) findViewIn(rootView, IdRes.progressWheel);
    }

    @Override
    protected void updateItemView(View pageView, final String path) {
        final TextView selectionView = (TextView) findViewIn(pageView, IdRes.selection);
        // A new listener is attached on each bind because it captures this page's path; if it were
        // reused, a recycled page would toggle the wrong image.
        selectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPaths.contains(path)) {
                    selectedPaths.remove(path);
                } else {
                    selectedPaths.add(path);
                }
                updateItemSelection(selectionView, path);
                updateRightButton();
            }
        });
        updateItemSelection(selectionView, path);
    }

    public void updateRightButton() {
        // With nothing selected the button shows the platform OK label alone. With three paths
        // selected it shows the label followed by "(3)".
        if (selectedPaths.isEmpty()) {
            setRightButton(getString(android.R.string.ok));
        } else {
            setRightButton(getString(android.R.string.ok) + "(" + selectedPaths.size() + ")");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshData();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (IdRes.leftButton == id) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            goBack();
        } else if (IdRes.rightButton == id) {

            Intent intent = new Intent();
            ArrayList<String> list = new ArrayList<>(selectedPaths.size());
            list.addAll(selectedPaths);

            // Converts to an array before putting it in the intent, so the extra is a String array
            // rather than a list.
            intent.putExtra(Intent.EXTRA_STREAM, list.toArray(new String[list.size()]));
            getActivity().setResult(Activity.RESULT_OK, intent);
            goBack();
        }
    }

    @Override
    public boolean canSlide(float x, float y) {
        // Returns false for every point, so sliding never starts from this fragment.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!readArguments()) {
            goBack();
            return;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Turns swipe back on as this fragment is destroyed.
        setSwipeEnabled(true);
        if (imageList != null) {
            imageList.clear();
            imageList = null;
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();

        // Loads the image paths in the background, then shows them on the UI thread
        TaskRunnerFactory.createNamed("ImagePreviewPickupFragment").execute(new Runnable() {
            @Override
            public void run() {
                // An empty or null album name falls back to scanning all images.
                if (!TextUtils.isEmpty(albumName)) {
                    imageList = ImageUtils.getImagePathsInAlbum(getAppContext(), albumName);
                } else {
                    imageList = ImageUtils.getAllImagePaths(getAppContext());
                }
                // The load runs off the UI thread, so the fragment may have stopped being active
                // by the time it finishes. This check keeps the code from posting to an activity
                // that is gone.
                if (isActive()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // startIndex must index into the loaded list. For example, a
                            // startIndex of 5 with three images leaves the screen, and so does an
                            // empty or null result.
                            if (imageList == null || imageList.isEmpty() || startIndex < 0 ||
                                    startIndex >= imageList
                                            .size()) {
                                goBack();
                                return;
                            }
                            setItems(imageList);
                        }
                    });
                }
            }
        });
    }
}
