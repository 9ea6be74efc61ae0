package note;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of notes: downloads a note's image, and stores the images put in a note as its files
 * waiting for upload (NoteUploadService uploads the files of dirty notes).
 */
public final class FileTransfer {

    private static final FileTransfer INSTANCE = new FileTransfer();

    private FileTransfer() {
    }

    public static FileTransfer getInstance() {
        return INSTANCE;
    }

    public void download(String fileId, String downloadId, String fileName, String projectId, String contentId, String bizType) {
        AlimeiBig.getFileApi(null).download(fileId, downloadId, fileName, projectId, contentId, bizType);
    }

    /**
     * Stores one file row per local image of the note (type "NOTE", the note's id); resultList,
     * when given, receives the stored rows before the callback is told.
     */
    public void upload(long noteId, List<Uri> uris, final List<FileModel> resultList, String projectId,
                       final FileCallback callback) throws AlimeiSdkException {
        if (noteId <= 0 || uris == null) {
            throw AlimeiSdkException.buildSdkException(SDKError.ParamEmpty);
        }
        List<FileModel> files = new ArrayList<FileModel>();
        for (Uri uri : uris) {
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File local = new File(path.trim());
            FileModel file = new FileModel();
            file.mineType = "NOTE";
            file.mineId = noteId;
            file.localUrl = local.getPath();
            file.fileName = local.getName();
            file.size = local.length();
            file.createTime = System.currentTimeMillis();
            file.modifiedTime = file.createTime;
            files.add(file);
        }
        AlimeiBig.getFileApi(null).saveFiles(files, new ResultCallback<List<FileModel>>() {
            @Override
            public void onSuccess(List<FileModel> result) {
                if (resultList != null && result != null) {
                    resultList.addAll(result);
                }
                if (callback != null) {
                    callback.onSaved(result);
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                if (callback != null) {
                    callback.onSaved(null);
                }
            }
        });
    }
}
