/*
 * A process-wide singleton that forwards each request to the file or space API. loadFiles and
 * saveUploadFiles report back through a FileListCallback, while sync, load-more, upload and delete
 * only start the work. Uploading takes two steps: saveUploadFiles stores the rows, then uploadFile
 * sends each stored file.
 */
package com.alibaba.alimei.disk;

import android.net.Uri;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.model.SpaceModel;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.SdkException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.account.api.FrameworkFacade;

/**
 * The files of a project's FILE space, for the current account: loads, saves picked files for
 * upload, and starts sync, load-more, upload and delete through the file API (results of those
 * come as big_* events).
 */
public final class DiskFileManager {

    private static final DiskFileManager INSTANCE = new DiskFileManager();

    private DiskFileManager() {
    }

    public static DiskFileManager getInstance() {
        return INSTANCE;
    }

    public void loadFiles(String projectId, final FileListCallback callback) {
        AlimeiBig.getFileApi(null).queryAllFile(projectId, new ResultCallback<List<FileModel>>() {
            @Override
            public void onSuccess(List<FileModel> files) {
                callback.onFilesLoaded(files);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                // A failure hands the callback null rather than an empty list, so onFilesLoaded
                // must handle null.
                callback.onFilesLoaded(null);
            }
        });
    }

    public void loadMoreFiles(String projectId, String oldestItemId) {
        AlimeiBig.getFileApi(null).loadMoreProjectFileList(projectId, oldestItemId);
    }

    public void syncFiles(String projectId) {
        AlimeiBig.getFileApi(null).syncProjectFileList(projectId);
    }

    public void deleteFile(FileModel file) {
        AlimeiBig.getFileApi(null).deleteFile(file);
    }

    /** Uploads a saved local file; the outcome comes as the big_UploadFile event. */
    public void uploadFile(FileModel file) {
        // Expects a row like those saveUploadFiles saves, whose localUrl holds the picked file's
        // path.
        AlimeiBig.getFileApi(null).upload(file.localUrl, file.getId());
    }

    /**
     * Saves one file row per picked file in the project's FILE space, not yet uploaded (no
     * fileId), and hands the saved rows to callback.onFilesPrepended.
     */
    public void saveUploadFiles(final List<Uri> uris, String projectId, final FileListCallback callback,
                                final boolean wifiOnly) throws SdkException {
        // Read on the calling thread before the asynchronous space lookup, then copied into every
        // saved row.
        final long accountKey = FrameworkFacade.getAccountApi().getDefaultUserAccount().getId();
        AlimeiBig.getSpaceApi(null).queryProjectSpaceByBizType(projectId, "FILE", false, new ResultCallback<SpaceModel>() {
            @Override
            public void onSuccess(SpaceModel space) {
                // One timestamp serves as both create and modify time for every file in this pick.
                long now = System.currentTimeMillis();
                List<FileModel> files = new ArrayList<FileModel>();
                for (Uri uri : uris) {
                    // Name, size and path all come from the uri's path; a path that does not point
                    // to a file gives a length of 0.
                    File file = new File(uri.getPath());
                    FileModel model = new FileModel();
                    model.accountKey = accountKey;
                    // Without a FILE space the rows are still saved, just with an empty space id.
                    model.spaceId = space != null ? space.spaceId : "";
                    model.fileName = file.getName();
                    model.size = file.length();
                    model.localUrl = file.getPath();
                    int dot = model.fileName.lastIndexOf('.');
                    // Takes the extension after the last dot: "report.v2.pdf" gives "pdf", and a
                    // name with no dot gives an empty type.
                    model.fileType = dot >= 0 ? model.fileName.substring(dot + 1) : "";
                    model.createTime = now;
                    model.modifiedTime = now;
                    model.isWifiOnly = wifiOnly ? 1 : 0;
                    model.status = FileModel.STATUS_UPLOADING;
                    files.add(model);
                }
                AlimeiBig.getFileApi(null).saveFiles(files, new ResultCallback<List<FileModel>>() {
                    @Override
                    public void onSuccess(List<FileModel> saved) {
                        callback.onFilesPrepended(saved);
                    }

                    @Override
                    public void onException(AlimeiSdkException e) {
                        // Either failure, here or in the space lookup, reports an empty list
                        // rather than null.
                        callback.onFilesPrepended(new ArrayList<FileModel>());
                    }
                });
            }

            @Override
            public void onException(AlimeiSdkException e) {
                callback.onFilesPrepended(new ArrayList<FileModel>());
            }
        });
    }
}
