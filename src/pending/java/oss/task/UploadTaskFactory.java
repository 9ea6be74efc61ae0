/*
 * Implements the upload launcher by constructing an OssUploadTask from the given arguments. The
 * task is returned without being run, so the caller must call execute.
 */
package oss.task;

import app.attachment.upload.AttachmentUploadTask;
import app.attachment.upload.UploadCallback;
import app.attachment.upload.UploadLauncher;

import com.alibaba.alimei.sdk.attachment.Cancelable2;
import com.alibaba.alimei.sdk.oss.model.OssParams;

import java.io.File;

public class UploadTaskFactory implements UploadLauncher {
    @Override
    public AttachmentUploadTask startUpload(String account, File file, OssParams params, Cancelable2 cancelable,
                                            UploadCallback<Boolean> callback) {
        return new OssUploadTask(account, file, params, cancelable, callback);
    }
}
