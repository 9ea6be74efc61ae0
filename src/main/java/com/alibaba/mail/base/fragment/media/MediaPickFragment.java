/*
 * Grid of media files in one album with multi-select. After permission is granted, refreshData
 * applies the preselected paths, turns on selection mode and loads the album's files on a
 * background task. Each selection change is pushed to a PickSelectionListener as the adapter's
 * selected keys. With action 1, a tap opens a preview page for result, whose returned path array
 * replaces the selection; other actions open the tapped file directly. Hitting the limit shows a
 * toast.
 */
package com.alibaba.mail.base.fragment.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.alibaba.doraemon.utils.CommonUtils;

import app.log4.Logger2;
import app.media.picker.BaseMediaGridAdapter;
import app.media.picker.MediaAdapter;
import app.resource.StringRes2;
import app.task.TaskRunnerFactory;
import app.util2.FileUtils2;
import app.util2.ToastUtils2;
import app.util4.CollectionUtils2;
import selection.SelectableAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaPickFragment extends AbsMediaFragment implements SelectableAdapter.SelectionListener {

    public interface PickSelectionListener {

        void onSelectionUpdated(List<String> paths);
    }

    /**
     * Separate from the inherited listener: this one receives selection lists, which
     * MediaDirFragment uses to track picks.
     */
    private PickSelectionListener listener2;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (CommonUtils.needCompatTarget33(getActivity())) {
            requestPermission(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO);
        } else {
            requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the one passed to openPageForResult for the preview page.
            case 1:
                handleSelectedFiles(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
        super.onDenied(permissions, doNotAskAgain);
        Logger2.warn("MediaPickFragment", "onDenied permissions: " + permissions);
        goBack();
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (CollectionUtils2.isCollectionEmpty(permissions)) {
            return;
        }
        Logger2.warn("MediaPickFragment", "onGranted permissions: " + permissions + " all: " + all);
        // Unlike the album screen, files load only when every requested permission was granted, on
        // either target level.
        if (all) {
            refreshData();
        }
    }

    private void handleSelectedFiles(int resultCode, Intent data) {
        // A cancelled or empty result leaves the selection as is; an OK result without a path
        // array passes null to setSelection.
        if (Activity.RESULT_OK == resultCode && null != data) {
            String[] paths = data.getStringArrayExtra("android.intent.extra.STREAM");
            if (null == paths) {
                adapter.setSelection(null);
            } else {
                adapter.setSelection(Arrays.asList(paths));
            }
        }
    }

    @Override
    public boolean isFinishActivity() {
        return false;
    }

    @Override
    protected boolean isActionBarOverlay() {
        return false;
    }

    //---------------------------------------------------------
    //  OnItemClickListener
    //---------------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Action 1 opens the preview page at the tapped position, with the current selection and
        // album name, and expects the edited selection back under request code 1.
        if (1 == action) {
            Bundle args = new Bundle();
            String albumName = getArguments().getString("title");
            boolean enableActionBar = true;
            args.putBoolean("extra_enable_actionbar", enableActionBar);
            args.putString("extra_selection_album_name", albumName);
            List<String> selectList = adapter.getSelectedKeys();
            args.putStringArrayList("extra_selection_list", (ArrayList<String>) selectList);
            args.putInt("extra_index", position);
            openPageForResult("/imagepreviewpickupactivity", args, 1);
        } else {
            // Other actions treat the stored path as a URI string: its path part is the file to
            // open and its last segment is the file name.
            String selectAll = ((MediaInfo) adapter.getItem(position)).path;
            Uri uri = Uri.parse(selectAll);
            String path = uri.getPath();
            String fileName = uri.getLastPathSegment();
            FileUtils2.openFile(getAppContext(), path, fileName);
        }
    }

    @Override
    public void onCountChanged(int count) {
        // The count itself is not used; the full key list is re-sent each time so the receiver can
        // replace its set.
        List<String> selectedList = adapter.getSelectedKeys();
        if (null != listener2) {
            listener2.onSelectionUpdated(selectedList);
        }
    }

    @Override
    public void refreshData() {
        final String albumName = getArguments().getString("title");
        Logger2.verbose("MediaPickFragment", "loadData albumName: " + albumName + " mSelectList: " + selectedList);

        // The selection and this fragment as selection listener are set before the load starts, so
        // the preselected paths are in place before any items arrive and later changes reach
        // onCountChanged.
        adapter.setSelection(selectedList);
        adapter.setSelectionListener(this);
        adapter.setSelectionMode(true);
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                List<MediaInfo> list = loader.queryMedia(getAppContext(), albumName);
                Logger2.verbose("MediaPickFragment", "loadData albumName: " + albumName + " mediaInfos size: " + (null != list ? list.size() : 0));
                // Only the result is guarded: the query runs regardless, and the UI update is
                // dropped if the fragment is no longer active, either here or on the UI thread.
                if (isActive()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActive() && null != adapter) {
                                Logger2.verbose("MediaPickFragment", "loadData albumName: " + albumName + ", setList");
                                adapter.setItems(list);
                            }
                        }
                    });
                } else {
                    Logger2.verbose("MediaPickFragment", "loadData isFragmentValid false or mAdapter null");
                }
            }
        };
        TaskRunnerFactory.createNamed("MediaPickFragment").execute(loadTask);
    }

    @Override
    protected BaseMediaGridAdapter createAdapter() {
        return new MediaAdapter(getActivity(), gridView);
    }

    @Override
    public void onLimitReached(int index, int limit) {
        String hintFormat = getString(StringRes2.selectCount);
        // The format string gets the limit, so with a limit of 9 the toast shows that string with
        // 9 filled in.
        String hintMsg = String.format(hintFormat, limit);
        ToastUtils2.showShortToast(getAppContext(), hintMsg);
    }

    //---------------------------------------------------------
    //  APIS
    //---------------------------------------------------------

    public void setSelectionListener(PickSelectionListener listener) {
        this.listener2 = listener;
    }

}
