package com.alibaba.alimei.disk;

import com.alibaba.alimei.big.model.FileModel;

import java.util.List;

/**
 * Receives the file lists DiskFileManager loads or saves. Both calls may come on a worker thread.
 */
public class FileListCallback {

    /** The whole file list of a project, as stored locally. */
    public void onFilesLoaded(List<FileModel> result) {
    }

    /** Newly saved files that go on top of the list. */
    public void onFilesPrepended(List<FileModel> fileModels) {
    }
}
