/*
 * Album list screen: once media-read permission is granted, it loads albums on a background task
 * and shows them in the grid. Tapping an album pushes a MediaPickFragment for that album onto the
 * back stack. The current selection is kept as a set of paths, seeded from the arguments and
 * passed to each pick screen. That screen reports changes back through onSelectionUpdated, which
 * replaces the set and forwards it to the outer listener.
 */
package com.alibaba.mail.base.fragment.media;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.doraemon.utils.CommonUtils;

import app.media.picker.AlbumAdapter;
import app.media.picker.BaseMediaGridAdapter;
import app.resource.AnimRes;
import app.resource.IdRes;
import app.task.TaskRunnerFactory;
import app.util4.CollectionUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MediaDirFragment extends AbsMediaFragment implements MediaPickFragment.PickSelectionListener {

    /**
     * Current selection across all albums; because it is a set, a path added twice is kept once.
     */
    private HashSet<String> selectedSet;

    //---------------------------------------------------------
    //  LifecycleMethod
    //---------------------------------------------------------

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        selectedSet = new HashSet<>();
        if (null != selectedList && !selectedList.isEmpty()) {
            selectedSet.addAll(selectedList);
        }

        // Newer targets ask for the three per-type media permissions and older ones for external
        // storage read; the answer arrives in onGranted or onDenied.
        if (CommonUtils.needCompatTarget33(getActivity())) {
            requestPermission(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO);
        } else {
            requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
        super.onDenied(permissions, doNotAskAgain);
        // Without the permission there is nothing to list, so the screen is closed.
        goBack();
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (CollectionUtils2.isCollectionEmpty(permissions)) {
            return;
        }

        // On newer targets, albums load only if every requested permission was granted; otherwise
        // the storage read permission alone suffices.
        if (CommonUtils.needCompatTarget33(getActivity())) {
            if (all) {
                refreshData();
            }
        } else if (permissions.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            refreshData();
        }
    }

    //---------------------------------------------------------
    //  OnItemClickListener
    //---------------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlbumInfo albumInfo = (AlbumInfo) adapter.getItem(position);
        List<MediaInfo> mediaInfoList = albumInfo.mediaInfos;

        MediaPickFragment mediaFragment = new MediaPickFragment();

        Bundle args = new Bundle();
        args.putInt("maxCount", maxCount);
        args.putString("title", albumInfo.title);
        args.putInt("action", action);
        // Hands the pick screen a copy of the whole selection, not just this album's, plus the
        // same limit and action.
        args.putStringArrayList("string_string", new ArrayList<String>(selectedSet));

        mediaFragment.setArguments(args);
        // The pick screen reports titles to the same outer listener and reports selection changes
        // back to this fragment.
        mediaFragment.setListener(listener);
        mediaFragment.setSelectionListener(this);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimRes.enterAnim, AnimRes.exitAnim, 0, AnimRes.popExitAnim);
        transaction.add(IdRes.fragmentContainer, mediaFragment);
        // The pick screen is added over this fragment and put on the back stack, so going back
        // shows the album grid again; commitAllowingStateLoss lets the commit go through even
        // after state was saved.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    //---------------------------------------------------------
    //   Data Load
    //---------------------------------------------------------

    @Override
    public void refreshData() {
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                // isActive is checked before the query, after it, and again on the UI thread,
                // because the fragment can be detached while the query runs and getActivity may
                // then return null.
                if (!isActive()) {
                    return;
                }

                List<AlbumInfo> albumList = loader.queryAlbums(getActivity());
                if (!isActive()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive() && null != adapter) {
                            adapter.setItems(albumList);
                        }
                    }
                });
            }
        };

        TaskRunnerFactory.createNamed("MediaDirFragment").execute(loadTask);
    }


    /**
     * Replaces rather than merges the selection, so paths the pick screen deselected are dropped;
     * a null list clears it.
     */
    @Override
    public void onSelectionUpdated(List<String> paths) {
        selectedSet.clear();
        if (paths != null) {
            selectedSet.addAll(paths);
        }

        if (null != listener) {
            listener.onSelectionChanged(selectedSet);
        }
    }


    @Override
    protected BaseMediaGridAdapter createAdapter() {
        return new AlbumAdapter(getActivity(), gridView);
    }

    @Override
    protected boolean isActionBarOverlay() {
        return false;
    }

    @Override
    public boolean canSlide(float prev_x,float curr_x) {
        return false;
    }
}
