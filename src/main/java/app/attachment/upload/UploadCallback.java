/*
 * Callback contract for an upload: it supplies OSS info for a target file and receives progress
 * counts, a success id of type T, or an SDK exception.
 */
package app.attachment.upload;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.oss.model.OssInfoModel;

import java.io.IOException;

public interface UploadCallback<T> {

    OssInfoModel requestOssInfo(String host, String parentPath, String fileName, String md5) throws IOException;

    void onSuccess(T attachId);

    void onException(AlimeiSdkException e);

    void onProgress(long total, long encoded, long now);
}
