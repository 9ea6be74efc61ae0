/*
 * Previews one attachment described by FilePreviewData, giving the base preview fragment its
 * layout, title, name and size, plus cache lookups and downloads. newInstance stores the data in
 * the fragment arguments under "extra_data". isLocalFile, getLocalPath and downloadFile handle
 * only url values starting with "file" or "http". A file url points straight at a path, while an
 * http url maps to a cache file in the app's external documents directory, named from the url
 * hash. All three methods rebuild that name the same way, so they agree on where a download lives.
 */
package com.alibaba.mail.base.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.mail.base.DownloadCallback;
import com.alibaba.mail.base.fragment.base.BaseFilePreviewFragment;
import com.alibaba.mail.base.preview.FilePreviewData;

import app.account.api.Callback2;
import app.resource.LayoutIds;
import app.resource.StringRes2;
import app.util2.FileUtils2;
import storage.StorageDirs;

import java.io.File;

public class FilePreviewFragment extends BaseFilePreviewFragment<FilePreviewData> {

    public static FilePreviewFragment newInstance(FilePreviewData previewData) {
        Bundle args = new Bundle();
        args.putParcelable("extra_data", previewData);
        FilePreviewFragment fragment = new FilePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void downloadFile(FilePreviewData filePreviewData, DownloadCallback<FilePreviewData> callback) {
        // A null url, or one not starting with "http" (https also passes), fails at once through
        // onComplete(false, null) and nothing is downloaded.
        String url = filePreviewData.url;
        if (url == null) {
            callback.onComplete(false, null);
            return;
        }
        if (!url.startsWith("http")) {
            callback.onComplete(false, null);
            return;
        }

        File documentsDir = getAppContext().getExternalFilesDir(StorageDirs.documentsDirName);
        String extension = FileUtils2.getFileExtension(filePreviewData.fileName);
        // The cache name is the url's String.hashCode plus the extension of fileName. For example,
        // hash -1234 and "a.pdf" give "-1234.pdf". The hash can be negative. getLocalPath and
        // isLocalFile must build the name the same way, or cached files will not be found.
        String hash = String.valueOf(filePreviewData.url.hashCode());
        String localFileName = null;
        if (!TextUtils.isEmpty(extension)) {
            localFileName = hash + "." + extension;
        } else {
            localFileName = hash;
        }
        // Any earlier cache file is deleted first, so the download writes a fresh copy instead of
        // reusing the previous one.
        File cacheFile = new File(documentsDir, localFileName);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        // The download callback carries Void; progress and load events are forwarded with the
        // original FilePreviewData so the caller sees which item is loading, and onComplete passes
        // the success flag and file unchanged.
        FileUtils2.downloadFileAsync(url, cacheFile, new DownloadCallback<Void>() {
            @Override
            public void onComplete(boolean success, File file) {
                callback.onComplete(success, file);
            }

            @Override
            public void onProgress(Void data, int progress) {
                callback.onProgress(filePreviewData, progress);
            }

            @Override
            public void onLoaded(Void data) {
                callback.onLoaded(filePreviewData);
            }
        });
    }

    @Override
    protected String getLocalPath(FilePreviewData filePreviewData) {
        String url = filePreviewData.url;
        if (url == null) {
            return null;
        }
        if (url.startsWith("file")) {
            return Uri.parse(url).getPath();
        }
        if (url.startsWith("http")) {
            File documentsDir = getAppContext().getExternalFilesDir(StorageDirs.documentsDirName);
            String extension = FileUtils2.getFileExtension(filePreviewData.fileName);
            String hash = String.valueOf(url.hashCode());
            String localFileName = null;
            if (!TextUtils.isEmpty(extension)) {
                localFileName = hash + "." + extension;
            } else {
                localFileName = hash;
            }
            File file = new File(documentsDir, localFileName);
            // An http entry returns a path only if the file exists. Unlike isLocalFile, its size
            // is not checked.
            if (!file.exists()) {
                return null;
            }
            return file.getAbsolutePath();
        }
        // Any other scheme has no local path.
        return null;
    }

    @Override
    protected boolean isLocalFile(FilePreviewData filePreviewData) {
        String url = filePreviewData.url;
        if (url == null) {
            return false;
        }
        if (url.startsWith("file")) {
            File file = new File(Uri.parse(url).getPath());
            // A local file counts only when its byte length equals the declared size, so a
            // truncated or altered file is rejected; a size of 0 matches only an empty file.
            if (file.exists() && file.length() == filePreviewData.size) {
                return true;
            } else {
                return false;
            }
        }
        if (url.startsWith("http")) {
            File documentsDir = getAppContext().getExternalFilesDir(StorageDirs.documentsDirName);
            String extension = FileUtils2.getFileExtension(filePreviewData.fileName);
            String hash = String.valueOf(filePreviewData.url.hashCode());
            String localFileName = null;
            if (!TextUtils.isEmpty(extension)) {
                localFileName = hash + "." + extension;
            } else {
                localFileName = hash;
            }
            File file = new File(documentsDir, localFileName);
            if (!file.exists()) {
                return false;
            }
            // The same size rule applies to the cached download: a partly written file, whose
            // length differs from size, is reported as not local.
            if (file.length() != filePreviewData.size) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.filePreview;
    }

    @Override
    protected String getTitleText() {
        return getString(StringRes2.filePreviewTitle);
    }

    @Override
    protected boolean isLinkAvailable(FilePreviewData filePreviewData) {
        // A plain file has no preview link, so the link button stays hidden.
        return false;
    }

    @Override
    protected String getFileName(FilePreviewData filePreviewData) {
        return filePreviewData.fileName;
    }

    @Override
    protected long getFileSize(FilePreviewData filePreviewData) {
        return filePreviewData.size;
    }

    @Override
    protected String requestPreviewLink(FilePreviewData data, Callback2<String> callback) {
        return null;
    }
}
