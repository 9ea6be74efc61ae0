/*
 * Displays the device's images in a grid and returns the user's choice to the calling activity as
 * Uris under Intent.EXTRA_STREAM. onCreate reads the arguments, onActivityCreated builds the grid,
 * adapter and action bar, and then requests storage or media permission. Only the first grant
 * triggers refreshData, which lists image paths on a named task runner and posts them to the
 * adapter on the grid's thread. In single-choice mode a tap returns one Uri at once; otherwise
 * taps toggle selection and the right button, labelled with the count, returns all selected Uris.
 */
package com.alibaba.mail.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.alibaba.doraemon.utils.CommonUtils;
import com.alibaba.mail.base.fragment.base.BaseFragment;

import app.contextstate.ContextStateStore;
import app.util2.ImageUtils;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;
import app.media.picker.MediaPickerAdapter;
import app.resource.ColorRes2;
import app.resource.DimenRes;
import app.resource.DrawableRes;
import app.resource.IdRes;
import app.resource.StringRes2;
import app.task.TaskRunnerFactory;
import app.util4.CollectionUtils2;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import selection.SelectableAdapter;

public class ImagePickupFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, SelectableAdapter.SelectionListener {

    /**
     * Created in createContentView, so it exists before onActivityCreated configures it.
     */
    protected GridView gridView;

    private MediaPickerAdapter adapter;

    private String title;

    private boolean includeCamera;
    private boolean singleChoice;
    /**
     * Read from the "maxCount" argument, which is 0 when absent, and passed to the adapter as its
     * selection limit.
     */
    private int maxCount;

    @Override
    protected boolean isActionBarOverlay() {
        return true;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        gridView = new GridView(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(layoutParams);
        return gridView;
    }

    private int getColumnCount() {
        if (ViewUtils2.isActivityFinished(getActivity())) {
            // Falls back to two columns when the activity is already finishing and no context
            // state is consulted.
            return 2;
        } else {
            // Maps the state store's delta to a column count: 1000 gives 6, 1001 gives 9, 1002
            // gives 12, and any other value gives 3.
            switch (ContextStateStore.getInstance().getDelta(getActivity())) {
                case 1000:
                    return 6;
                case 1001:
                    return 9;
                case 1002:
                    return 12;
                default:
                    return 3;
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are bound before the action bar is set up; the right-button listener exists
        // only in multi-choice mode.
        bindClickListeners();

        int padding = getResources().getDimensionPixelOffset(DimenRes.gridSpacing);
        gridView.setHorizontalSpacing(padding);
        gridView.setVerticalSpacing(padding);

        gridView.setBackgroundColor(getResources().getColor(ColorRes2.pickerBackground));
        gridView.setOnItemClickListener(this);

        gridView.setNumColumns(getColumnCount());
        gridView.setSelector(DrawableRes.gridSelector);

        adapter = new MediaPickerAdapter(getActivity(), gridView);
        gridView.setAdapter(adapter);
        // Single-choice mode hides the checkboxes, because a tap returns immediately instead of
        // toggling selection.
        adapter.setCheckHidden(singleChoice);
        adapter.setMaxCount(maxCount);
        adapter.setSelectionListener(this);

        setupActionBar();

        // Apps targeting Android 13 ask for READ_MEDIA_IMAGES, while older targets ask for read
        // and write access to external storage.
        if (CommonUtils.needCompatTarget33(getAppContext())) {
            requestPermission("android.permission.READ_MEDIA_IMAGES");
        } else {
            requestPermission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    private void setupActionBar() {
        setLeftButton(StringRes2.backIcon);
        setTitle(title);
        // Only multi-choice mode shows the confirm button, starting at a plain OK label with no
        // count.
        if (!singleChoice) {
            showRightButton(true);
            updateRightButton(0);
        }
    }

    private void bindClickListeners() {
        setLeftClickListener(this);

        if (!singleChoice) {
            setRightClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (IdRes.leftButton == id) {
            goBack();
        } else if (IdRes.rightButton == id) {
            List<Uri> selectedItems = adapter.getSelectedUris();
            Intent intent = new Intent();
            // The selected list is cast to ArrayList for the extra, which needs the adapter to
            // return an ArrayList.
            intent.putExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) selectedItems);
            getActivity().setResult(Activity.RESULT_OK, intent);
            finishActivity();
        }
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter is null before onActivityCreated, so an earlier configuration change skips
        // the re-layout; otherwise the columns are recomputed for the new state and the adapter
        // resizes its cells.
        if (adapter != null) {
            gridView.setNumColumns(getColumnCount());
            adapter.refreshColumnWidth();
        }
    }

    private void updateRightButton(int count) {
        if (count > 0) {
            // For example, three selections read "OK(3)", and zero reads plain "OK".
            setRightButton(getString(android.R.string.ok) + "(" + count + ")");
        } else {
            setRightButton(android.R.string.ok);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        title = arguments.getString("title");
        includeCamera = arguments.getBoolean("extra_include_camera");
        singleChoice = arguments.getBoolean("extra_single_choice");
        maxCount = arguments.getInt("maxCount");
    }

    @Override
    public void onDenied(List<String> cancelled, boolean firsttime) {
        // Any denial closes the picker, since no images can be listed without the permission.
        super.onDenied(cancelled, firsttime);
        goBack();
    }

    @Override
    public void onGranted(List<String> granted, boolean firsttime) {
        if (CollectionUtils2.isCollectionEmpty(granted)) {
            return;
        }

        // Only the first grant loads the images; later grant callbacks leave the grid as it is.
        if (firsttime) {
            refreshData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (singleChoice) {
            Uri uri = Uri.parse(adapter.getItem(position));
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            getActivity().setResult(Activity.RESULT_OK, intent);
            finishActivity();
        } else {
            adapter.toggleSelection(position);
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the task runner, and the returned list must be mutable because the
                // camera entry is inserted at its head.
                final List<String> paths = ImageUtils.getAllImagePaths(getAppContext());
                if (includeCamera) {
                    paths.add(0, "camera://");
                }

                // Skips updating the adapter if the fragment stopped being active while the paths
                // were loading.
                if (isActive()) {
                    gridView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setItems(paths);
                        }
                    });
                }
            }
        };
        TaskRunnerFactory.createNamed("ImagePickupFragment").execute(loadRunnable);
    }

    @Override
    public void onLimitReached(int limit, int maxLimit) {
        // The toast reports the adapter's maximum limit, not the count that triggered it.
        ToastUtils2.showShortToast(getAppContext(), String.format(getString(StringRes2.maxSelectionReached), new Object[]{
                maxLimit
        }));
    }

    @Override
    public void onCountChanged(int count) {
        // Keeps the confirm label in step with the adapter's selection count.
        updateRightButton(count);
    }
}
