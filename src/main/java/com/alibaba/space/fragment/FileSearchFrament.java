/*
 * Lists search results for the space module through a FileListAdapter that carries the caller's
 * permission. Tapping a result first saves the search hit through SpaceApi.saveSearchFile. With
 * the returned id, it then opens either a directory screen or the file-detail screen.
 */
package com.alibaba.space.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.api.SpaceApi;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.space.activity.FileDetailActivity;
import com.alibaba.space.activity.NormalDirActivity;

import space.FileListAdapter;

public class FileSearchFrament extends AbsFileSearchFragment {
    @Override
    protected void initAdapter() {
        adapter = new FileListAdapter(getActivity(), accountName);
        ((FileListAdapter)adapter).setPermission(permission);
    }

    @Override
    public void onScrollDirection(boolean isInSearching) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final FileModel file = adapter.getItem(i);
        final boolean isDirectory = file.isDirectory();
        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);

        if (spaceApi == null) {
            return;
        }

        ResultCallback<Long> callback = new ResultCallback<Long>() {
            @Override
            public void onSuccess(Long result) {
                // A negative id means the save gave no usable entry, so nothing opens; errors are
                // also ignored.
                if (result < 0) {
                    return;
                }

                // The id is stored on the model before launching, so the detail screen queries by
                // the saved id.
                file.setId(result);
                String path = file.mPath;
                if (isDirectory) {
                    NormalDirActivity.launch(getActivity(), accountName, target, path, permission);
                } else {
                    FileDetailActivity.start(getActivity(), accountName, target, file, permission);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {

            }
        };

        spaceApi.saveSearchFile(target, file, callback);
    }
}
