/*
 * Static helpers that move files between app-private storage, shared storage, the media store and
 * other apps. Byte copying funnels through copyFile and copyStream, and saveFileToSDCard stages
 * private files into the share cache directory so that shareFile and openFile can hand them to
 * another app. Those two do the staging on a background task and then start the activity on the
 * main thread. resolveFilePath turns content URIs into local paths by copying the content into a
 * temp directory. Provider lookups go through queryWithReader with a pluggable CursorReader, and
 * downloads report progress and completion through a DownloadCallback.
 */
package app.util2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.alibaba.alimei.framework.FilePathInvoker;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.DownloadCallback;
import app.account.api.FrameworkFacade;
import app.context2.ArtifactRegistry;
import app.log4.Logger2;
import app.resource.StringRes2;
import app.task.TaskRunnerFactory;
import app.util4.MainHandler;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.text.DecimalFormat;

/**
 * 文件操作辅助类
 */
public class FileUtils2 {

    /**
     * Single-column projection for display-name lookups; getFileName reads column index 0 of it.
     */
    private static final String[] DISPLAY_NAME_PROJECTION = new String[]{
            MediaStore.MediaColumns.DISPLAY_NAME
    };

    private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Returns target's absolute path whenever both files are non-null and src exists, even if the
     * copy or media-store insert failed, because those errors are only logged; it returns null
     * otherwise. When copyToGallery is false nothing is copied and target's path is still
     * returned.
     */
    public static String copyImageToGallery(Context context, File src, File target, boolean copyToGallery) {
        if (src == null || target == null) return null;
        if (!src.exists()) return null;

        if (copyToGallery) {
            try {
                // MIME type comes from an exact compare on target's extension: "gif" gives
                // image/gif, "png" gives image/png, and anything else, including no extension,
                // falls back to image/jpeg.
                String fileExtension = MimeTypeUtil.getFileExtension(target.getName());
                String imageMiniType = "image/jpeg";
                if ("gif".equals(fileExtension)) {
                    imageMiniType = "image/gif";
                } else if ("png".equals(fileExtension)) {
                    imageMiniType = "image/png";
                }
                if (!target.exists()) target.createNewFile();
                // The file copy to target happens on every SDK level before the media-store step.
                // copyFile returns false without copying if src has disappeared.
                copyFile(src.getAbsolutePath(), target.getAbsolutePath());
                int sdkVersion = Build.VERSION.SDK_INT;
                // From Q onward the row is inserted under the Pictures relative path and src's
                // bytes are streamed into the returned URI, so the gallery entry holds its own
                // copy, apart from target.
                if (sdkVersion >= Build.VERSION_CODES.Q) {
                    ContentValues saveImage = new ContentValues();
                    saveImage.put(MediaStore.MediaColumns.DISPLAY_NAME, target.getName());
                    saveImage.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    saveImage.put(MediaStore.MediaColumns.MIME_TYPE, imageMiniType);
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saveImage);
                    if (uri != null) {
                        try (OutputStream os = resolver.openOutputStream(uri)) {
                            // The input stream opened here is closed by copyStream's finally block
                            // along with os.
                            FileUtils2.copyStream(Files.newInputStream(src.toPath()), os);
                            MediaScannerConnection.scanFile(context, new String[]{target.getName()},
                                    null, null);
                        } catch (IOException e) {
                            Logger2.errorWithThrowable("FileUtils", e);
                        }
                    }
                } else {
                    // Below Q the row points at target through the DATA column, so the gallery
                    // shows the file copied above.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                    values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "save image ---");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, imageMiniType);
                    values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    if (uri != null && sdkVersion >= Build.VERSION_CODES.R) {
                        values.clear();
                        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        resolver.update(uri, values, null, null);
                    }
                }
            } catch (Throwable e) {
                Logger2.errorWithThrowable("FileUtils", e);
            }
        }

        return target.getAbsolutePath();
    }

    /**
     * Copies the file at sdcardPath to the share cache directory under the relative path filePath,
     * creating missing directories and replacing any existing file. It returns the destination
     * path even if copyFile found no source, and throws IOException when filePath resolves outside
     * the share cache directory.
     */
    public static String saveFileToSDCard(String sdcardPath, String filePath) throws IOException {
        String shareCacheDir = getShareCacheDir();
        File file = new File(shareCacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        File destFile = new File(shareCacheDir, filePath);
        // The canonical-path check rejects names that climb out: with a share dir /a/share and
        // filePath "../b", the result is /a/b, which fails the "/a/share/" prefix test.
        if (!isInsideDirectory(file, destFile)) {
            throw new IOException("invalid file path: " + filePath);
        }
        File destFileParentFile = destFile.getParentFile();
        if (destFileParentFile != null && !destFileParentFile.exists()) {
            destFileParentFile.mkdirs();
        }

        // An existing file is deleted before copying; a failed delete is only logged.
        if (destFile.exists()) {
            boolean delete = destFile.delete();
            Logger2.warn("FileUtils", "[saveFileToSDCard] delete file : " + destFile + ", success: " + delete);
        }
        copyFile(sdcardPath, destFile.getAbsolutePath());
        return destFile.getAbsolutePath();
    }

    public static void startCreateDocumentPicker(Object selectSaveFolder, int requestCode, String fileName) {
        Intent saveFileIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        saveFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        saveFileIntent.setType("*/*");
        saveFileIntent.putExtra(Intent.EXTRA_TITLE, fileName);

        // EXTRA_INITIAL_URI exists only from O and opens the picker at the Documents folder of
        // primary storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            saveFileIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                    Uri.parse(ContentResolver.SCHEME_CONTENT +
                            "://com.android.providers.documentsui.dir/document/primary:" +
                            Environment.DIRECTORY_DOCUMENTS + "/"));
        }

        if (selectSaveFolder instanceof Fragment) {
            ((Fragment) selectSaveFolder).startActivityForResult(saveFileIntent, requestCode);
        } else if (selectSaveFolder instanceof Activity) {
            ((Activity) selectSaveFolder).startActivityForResult(saveFileIntent, requestCode);
        } else {
            Logger2.verbose("FileUtils", "selectSaveFolder object is not Fragment or Activity");
        }
    }

    /**
     * Returns silently on a null context or an empty path or name. Staging runs on a background
     * task and ACTION_SEND is started on the main thread, so callers return before any copy
     * happens.
     */
    public static void shareFile(final Context context, final String path, final String fileName) {
        if (context == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    String tmpPath = path;
                    // Files under the app's private files or cache directory are staged into the
                    // share cache under a millisecond-timestamp subdirectory, for example
                    // "<millis>/report.pdf", so repeated shares of the same name do not collide.
                    boolean pathNeedCopy = tmpPath.startsWith(context.getFilesDir().getPath())
                            || tmpPath.startsWith(context.getCacheDir().getPath());
                    if (pathNeedCopy) {
                        tmpPath = saveFileToSDCard(path, System.currentTimeMillis() + File.separator + fileName);
                    }
                    String mimeType = MimeTypeUtil.resolveMimeType(fileName, null);
                    File file = new File(tmpPath);
                    // This file URI is used only on the pre-N branch.
                    Uri uri = Uri.fromFile(file);

                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intent.putExtra(Intent.EXTRA_STREAM,
                                            FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }

                                intent.setType(mimeType);
                                context.startActivity(intent);
                            } catch (Throwable e) {
                                // Failures while starting the activity show fileActionFailed
                                // through the caller's context; staging failures below show
                                // shareFileFailed through the registry context.
                                Logger2.error("FileUtils", "[shareFile] share fail", e);
                                ToastUtils2.showShortToast(context, StringRes2.fileActionFailed);
                            }
                        }
                    });

                } catch (Throwable e) {
                    e.fillInStackTrace();
                    Logger2.error("FileUtils", "[shareFile] shared file fail", e);
                    ToastUtils2.showShortToast(ArtifactRegistry.getContext(), StringRes2.shareFileFailed);
                }
            }
        };

        TaskRunnerFactory.createNamed("FileUtils").execute(task);
    }

    /**
     * Creates the directory and any missing parents. The mkdirs result is ignored, so an existing
     * directory and a failed creation both pass silently.
     */
    public static void ensureDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        new File(path).mkdirs();
    }

    /**
     * onLoaded(null) is called on the caller's thread before the download is queued. Progress and
     * completion callbacks then arrive on the background thread.
     */
    public static void downloadFileAsync(final String url, final File file, final DownloadCallback<Void> downloadCallback) {
        downloadCallback.onLoaded(null);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                downloadFile(url, file, downloadCallback);
            }
        };

        TaskRunnerFactory.createNamed("FileUtils").execute(task);
    }

    /**
     * Synchronous GET. onComplete(true) fires only after an HTTP 200 body is fully written. A
     * non-200 status or any exception from the call or the read reports onComplete(false, file),
     * and file may be left partly written.
     */
    private static void downloadToFile(String url, File file, final DownloadCallback<Void> downloadCallback) {
        final OkHttpClient httpClient = AlimeiResfulApi.getOkHttpFactory().getOKHttpClient();

        final Request.Builder builder = new Request.Builder();
        builder.url(url);
        try {
            Response response = httpClient.newCall(builder.build()).execute();
            if (HttpURLConnection.HTTP_OK == response.code()) {
                ResponseBody responseBody = response.body();

                InputStream is = null;
                byte[] buf = new byte[4096];
                int len;
                // Opening the output creates or truncates file before any byte is read. If opening
                // throws, the outer catch reports failure.
                FileOutputStream fos = new FileOutputStream(file);

                // contentLength is -1 when the server sends no length.
                final long total = responseBody.contentLength();
                long sum = 0;
                try {
                    is = responseBody.byteStream();
                    while ((len = is.read(buf, 0, buf.length)) > 0) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Progress is the percentage of bytes received so far: 2048 of 8192 gives
                        // 25. It is reported only when total is positive, so responses of unknown
                        // length get no progress calls.
                        int progress = (int) (sum * 100.0 / total);
                        if (total > 0) {
                            downloadCallback.onProgress(null, progress);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions while reading close both streams and report failure without
                    // rethrowing.
                    if (is != null) {
                        is.close();
                    }
                    fos.close();
                    downloadCallback.onComplete(false, file);
                    return;
                } catch (Throwable e) {
                    // errors other than exceptions still report completion before being rethrown
                    if (is != null) {
                        is.close();
                    }
                    fos.close();
                    downloadCallback.onComplete(false, file);
                    throw e;
                }
                // Closing the body's byte stream also releases the response.
                is.close();
                fos.close();
                downloadCallback.onComplete(true, file);

            } else {
                // A non-200 response is closed without reading its body.
                response.close();
                downloadCallback.onComplete(false, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.errorWithThrowable("FileUtils", e);
            downloadCallback.onComplete(false, file);
        }
    }

    /**
     * Returns false without touching anything when either stream is null. Otherwise it copies
     * until read returns 0 or less and closes both buffered wrappers, and therefore the underlying
     * streams, in finally. It returns true even when reading or writing fails partway, because
     * those errors are logged and swallowed; only an IOException from close propagates.
     */
    public static boolean copyStream(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) return false;

        BufferedInputStream bin = new BufferedInputStream(in);
        BufferedOutputStream bout = new BufferedOutputStream(out);
        try {
            byte[] buffer = new byte[4096];
            int readBytes;
            while ((readBytes = bin.read(buffer, 0, buffer.length)) > 0) {
                bout.write(buffer, 0, readBytes);
            }
        } catch (Throwable e) {
            Logger2.error("FileUtils", "fileCopy fail", e);
        } finally {
            bin.close();
            bout.close();
        }
        return true;
    }

    /**
     * Returns false when the source is missing. The destination is created or truncated, and its
     * parent directory must already exist or FileNotFoundException propagates. It returns true
     * regardless of how copyStream went.
     */
    public static boolean copyFile(String scrUrl, String dstUrl) throws IOException {
        if (!isFileExists(scrUrl)) {
            return false;
        }

        FileInputStream in = new FileInputStream(new File(scrUrl));
        FileOutputStream out = new FileOutputStream(new File(dstUrl));
        copyStream(in, out);
        return true;
    }

    public static boolean isFileExists(String url) {
        File file = new File(url);
        return file.exists();
    }

    /**
     * Falls back to internal cache when the external files directory is unavailable, which happens
     * for example when storage is not mounted. It only builds the ".../cache/avatar" path string
     * and does not create it.
     */
    public static String getAvatarCacheDir(Context context) {
        File avatarCacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (avatarCacheDir == null) {
            avatarCacheDir = context.getCacheDir();
        }
        return avatarCacheDir.getAbsolutePath() + "/cache/avatar";
    }

    /**
     * Returns null unless external storage is mounted; otherwise the public Pictures directory.
     */
    public static String getPicturesDir(Context context) {
        String sdState = Environment.getExternalStorageState();
        if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    public static String getFileName(Context context, Uri uri) {
        String fileName = queryString(context, uri, DISPLAY_NAME_PROJECTION, null, null, null, 0);
        return fileName == null ? uri.getLastPathSegment() : fileName;
    }

    public static String getDocumentsDir(Context context) {
        String sdState = Environment.getExternalStorageState();
        if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
    }

    /**
     * Thresholds are strict: exactly 1024 gives "1024B", 1536 gives "1KB" because integer division
     * truncates, 1048576 gives "1024KB", and 1572864 gives "1.5MB".
     */
    public static String formatFileSize(long byteSize) {
        DecimalFormat dformat = new DecimalFormat("#.0");

        if (byteSize > 1024 * 1024) {
            double mbSize = byteSize * 1.0 / (1024 * 1024);
            return dformat.format(mbSize) + "MB";
        } else if (byteSize > 1024) {
            long kbSize = byteSize / 1024;
            return Long.toString(kbSize) + "KB";
        } else {
            return Long.toString(byteSize) + "B";
        }
    }

    /**
     * A file URI yields its last path segment, and a content URI yields the TITLE column of its
     * first row. Any other scheme or a failed query yields null. The query goes through the
     * application context.
     */
    public static String getTitleFromUri(Context context, Uri dataUri) {
        if (context == null || dataUri == null) {
            return null;
        }

        String fileName = null;
        Context appContext = context.getApplicationContext();
        String scheme = dataUri.getScheme();
        if ("file".equals(scheme)) {
            fileName = dataUri.getLastPathSegment();
        } else if ("content".equals(scheme)) {
            try {
                String[] proj = {MediaStore.MediaColumns.TITLE};

                Cursor cursor = appContext.getContentResolver().query(dataUri, proj, null, null, null);
                // A cursor with no rows leaves fileName null. getColumnIndexOrThrow throws if the
                // provider lacks TITLE, and that is caught and logged below.
                if ((cursor != null) && (cursor.getCount() != 0)) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE);
                    cursor.moveToFirst();
                    fileName = cursor.getString(columnIndex);
                }

                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable e) {
                Logger2.error("FileUtils", "query file name fail: ", e);
            }
        }
        return fileName;
    }

    /**
     * Strips everything from the last dot. A dot at index 0 is kept, so ".nomedia" stays as is,
     * and "a.tar.gz" becomes "a.tar". Null or empty titles are returned unchanged.
     */
    public static String getFileNameWithoutExtension(Context context, Uri dataUri) {
        String fileName = getTitleFromUri(context, dataUri);
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        } else {
            int i = fileName.lastIndexOf('.');
            if (i > 0) {
                return fileName.substring(0, i);
            }
        }
        return fileName;
    }

    /**
     * Converts the column at index in the cursor's current row. queryWithReader calls it only
     * after moveToFirst succeeded.
     */
    public static interface CursorReader<T> {
        T readValue(Cursor cursor, int index);
    }

    /**
     * Returns the reader's value for the first row, which may itself be null. It returns defValue
     * when the query returns no cursor or no rows, or when any exception is thrown, including one
     * from the reader. Once obtained, the cursor is always closed in finally.
     */
    public static <T> T queryWithReader(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs,
            String sortOrder, int index, T defValue,
            CursorReader<T> cursorReader) {
        try {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (cursor != null) {

                try {
                    if (cursor.moveToFirst()) {
                        return cursorReader.readValue(cursor, index);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * Returns a local path for the uri; content uris are copied into a temp file first.
     */
    public static String resolveFilePath(Context context, Uri uri, boolean backup, boolean useCacheDir) {
        // URIs with no scheme or a file scheme return getPath directly, without checking that the
        // file exists. Content URIs are copied to <base>/temp/<displayName>, where base is the
        // external files or cache "temp" path depending on useCacheDir. Other schemes return null.
        if (uri == null) {
            return null;
        }

        String realPath = null;
        String scheme = uri.getScheme();
        if (scheme == null) {
            realPath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            realPath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // The display name comes from the provider and may contain path separators, which is
            // why the containment check below is needed.
            String fileName = getFileName(context, uri);
            File dir = new File(FrameworkFacade.getAccountConfig().getFilePathInvoker()
                .getExternalFilesDirPath("temp", FilePathInvoker.FileType.OTHER));

            if (useCacheDir) {
                dir = new File(FrameworkFacade.getAccountConfig().getFilePathInvoker()
                    .getExternalCacheDirPath("temp", FilePathInvoker.FileType.OTHER));
            }

            dir = new File(dir, "temp");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            if (!isInsideDirectory(dir, file)) {
                Logger2.warn("FileUtils", "[resolveFilePath] invalid file name: " + fileName);
                return null;
            }
            // A previous copy with the same name is replaced.
            if (file.exists()) {
                file.delete();
            }

            try {
                // openInputStream can throw FileNotFoundException or SecurityException; each is
                // handled below.
                copyStream(context.getContentResolver().openInputStream(uri), new FileOutputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger2.errorWithThrowable("FileUtils", e);
                // realPath is still null at this point for content URIs, so this branch also
                // returns null.
                return realPath;
            } catch (IOException e) {
                e.printStackTrace();
                Logger2.errorWithThrowable("FileUtils", e);
                return null;
            } catch (SecurityException e) {
                Logger2.errorWithThrowable("FileUtils", e);
                String path = uri.getLastPathSegment();
                if (backup && !TextUtils.isEmpty(path)) {
                    File f = new File(path);
                    if (f.exists()) {
                        realPath = resolveFilePath(context, Uri.fromFile(f), false, useCacheDir);
                        file = new File(realPath);
                    }
                }
                if (realPath == null) {
                    return null;
                }
            }

            realPath = file.getAbsolutePath();
        }

        return realPath;
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. The appended separator
     * keeps a sibling such as /a/temp2 from matching /a/temp, and dir itself also fails the test.
     * An IOException yields false.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shared stateless reader that returns the column as a String.
     */
    private static final CursorReader<String> STRING_READER = new CursorReader<String>() {

        @Override
        public String readValue(Cursor cursor, int index) {
            return cursor.getString(index);
        }
    };

    /**
     * Same query with a null default.
     */
    public static String queryString(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs,
            String sortOrder, int index) {
        return queryStringOrDefault(context, uri, projection, selection, selectionArgs, sortOrder, index, null);
    }

    public static String queryStringOrDefault(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs,
            String sortOrder, int index, String defValue) {
        return queryWithReader(context, uri, projection, selection, selectionArgs, sortOrder, index,
                defValue, STRING_READER);
    }

    /**
     * Resolves with the SecurityException fallback enabled and copies into the external files temp
     * directory.
     */
    public static String getFilePath(Context context, Uri uri) {
        return resolveFilePath(context, uri, true, false);
    }

    /**
     * allowCopy is passed as useCacheDir, so true stores content copies under the cache temp
     * directory instead of the files one.
     */
    public static String getFilePathAllowingCopy(Context context, Uri uri, boolean allowCopy) {
        return resolveFilePath(context, uri, true, allowCopy);
    }

    /**
     * Staging root used by saveFileToSDCard for files handed to other apps.
     */
    public static String getShareCacheDir() {
        return FrameworkFacade.getAccountConfig().getFilePathInvoker().getExternalCacheDirPath("share",
            FilePathInvoker.FileType.OTHER);
    }

    /**
     * Returns null for empty input, no dot, a dot only at index 0, or a trailing dot: "a.txt"
     * gives "txt", ".bashrc" and "a." give null. The whole string is searched, so "dir.v2/file"
     * gives "v2/file".
     */
    public static final String getFileExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        int dateIndex = filePath.lastIndexOf('.');
        if (dateIndex <= 0 || dateIndex >= filePath.length() - 1) {
            return null;
        }
        return filePath.substring(dateIndex + 1);
    }

    /**
     * Like isFileExists, but returns false for null or empty input instead of building a File.
     */
    public static boolean isPathExisting(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        return file.exists();
    }

    /**
     * True for a "file:" prefix, matched case-insensitively, or a path starting with "/". Content
     * URIs and relative paths give false. Existence is not checked.
     */
    public static boolean isLocalFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        if (filePath.toLowerCase().startsWith(ContentResolver.SCHEME_FILE + ":") ||
            filePath.toLowerCase().startsWith("/")) {
            return true;
        }

        return false;
    }

    /**
     * Follows the same staging and main-thread steps as shareFile but starts ACTION_VIEW. Staging
     * failures show openFileFailed, and failures while starting the activity show
     * fileActionFailed.
     */
    public static void openFile(final Context context, final String filePath, final String fileName) {
        if (context == null || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    final String tmpPath;
                    boolean pathNeedCopy = filePath.startsWith(context.getFilesDir().getPath())
                            || filePath.startsWith(context.getCacheDir().getPath());
                    if (pathNeedCopy) {
                        tmpPath = saveFileToSDCard(filePath, System.currentTimeMillis() + File.separator + fileName);
                    } else {
                        tmpPath = filePath;
                    }
                    final String mimeType = MimeTypeUtil.resolveMimeType(fileName, null);
                    final File file = new File(tmpPath);
                    final Uri uri = Uri.fromFile(file);

                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // setDataAndType sets both together, because calling setData
                                    // and setType separately would clear whichever was set first.
                                    openIntent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file),
                                        mimeType);
                                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    openIntent.setDataAndType(uri, mimeType);
                                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                context.startActivity(openIntent);
                            } catch (Throwable e) {
                                Logger2.error("FileUtils", "[openFile] fail", e);
                                ToastUtils2.showShortToast(context, StringRes2.fileActionFailed);
                            }
                        }
                    });

                } catch (Throwable e) {
                    e.fillInStackTrace();
                    Logger2.error("FileUtils", "[openFile] open file fail", e);
                    ToastUtils2.showShortToast(ArtifactRegistry.getContext(), StringRes2.openFileFailed);
                }
            }
        };

        TaskRunnerFactory.createNamed("FileUtils").execute(task);
    }

    /**
     * Returns an empty string when the asset is missing or cannot be read; all errors are
     * swallowed.
     */
    public static String readAssetAsString(Context context, String assetName) {
        String result = "";
        try {
            InputStream in = context.getResources().getAssets().open(assetName);
            result = IoUtils.readStreamToStringWithEncoding(in, "utf-8");
        } catch (Throwable ignore) {

        }
        return result;
    }

    /**
     * Uses the context from BaseComponent. A relative targetFileName resolves against the process
     * working directory, and the returned path is discarded.
     */
    public static void copyFileToGallery(String filePath, String targetFileName) throws IOException {
        File file = new File(filePath);
        copyImageToGallery(BaseComponent.getContext(), file, new File(targetFileName), true);
    }

    /**
     * Shares the URI's path component as if it were a filesystem path.
     */
    public static void shareUriFile(Context context, Uri uri, String targetFileName) {
        if (uri == null) {
            return;
        }

        shareFile(context, uri.getPath(), targetFileName);
    }

    /**
     * Synchronous: blocks the calling thread until onComplete, and as a network call it cannot run
     * on the main thread.
     */
    public static void downloadFile(String url, File file, DownloadCallback<Void> downloadCallback) {
        downloadToFile(url, file, downloadCallback);
    }
}
