/*
 * Single-method contract that starts uploading a named file with OSS parameters, a cancel handle
 * and a Boolean-typed callback, returning the task.
 */
package app.attachment.upload;

import com.alibaba.alimei.sdk.attachment.Cancelable2;
import com.alibaba.alimei.sdk.oss.model.OssParams;

import java.io.File;

public interface UploadLauncher {

    AttachmentUploadTask startUpload(String attachName, File attachPath, OssParams ossParams, Cancelable2 cancelable, UploadCallback<Boolean> callback);

}
