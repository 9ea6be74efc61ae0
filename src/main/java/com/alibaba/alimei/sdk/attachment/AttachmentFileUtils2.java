/*
 * Stores mail attachments on disk. It maps an attachment model to a file under a per-account
 * directory, checks that the file exists, builds models from content URIs, writes incoming streams
 * into send or temp directories, and deletes an account's files. Directory URIs come from
 * getOrCreateDirUri, which creates the directory and keeps its URI in a static map keyed by
 * directory name. The delete methods must drop those entries afterwards so the next lookup
 * recreates the directory. Unsaved attachments that carry server ids go to a separate search
 * directory instead, and calendar attachments use a key with a "_cal" suffix.
 */
package com.alibaba.alimei.sdk.attachment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.alibaba.alimei.restfulapi.support.IOUtils;
import com.alibaba.alimei.sdk.model.AttachmentModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util4.CollectionUtils2;
import app.util4.Md5Utils;
import app.util4.SecurityKeyProvider;
import app.util4.StringUtils2;
import app.context2.ArtifactRegistry;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.account4.MailFacade;
import app.util6.EmailDataFormat;
import app.util6.FileUtils2;
import app.util6.GrayConfig;

public class AttachmentFileUtils2 {

    private static final HashMap<String, Uri> attachmentUriCache = new HashMap<String, Uri>(2);
    /**
     * Static maps shared by all callers. dirUriCache holds each created directory's URI under its
     * directory name, for example "7.db_att".
     */
    private static final HashMap<String, Uri> dirUriCache = new HashMap<String, Uri>(2);

    /**
     * Asks only for the size column, so buildAttachmentModel reads it at index 0.
     */
    private static final String[] SIZE_PROJECTION = {OpenableColumns.SIZE};

    /**
     * Copies the whole stream into the file and returns the byte count. The nested finally blocks
     * close the output stream and then the input stream even if the copy or flush throws, so the
     * caller's stream is always closed here.
     */
    private static long writeStreamToFile(InputStream is, final File file)
            throws IOException {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                final long copied = IOUtils.copy(is, fos);
                fos.flush();
                return copied;
            } finally {
                fos.close();
            }
        } finally {
            is.close();
        }
    }

    /**
     * Compares canonical paths, which resolves "..", and requires the target to start with dir
     * plus a trailing separator. For example, dir /a/temp with name "../x" resolves to /a/x, which
     * lacks the prefix /a/temp/ and throws. The added separator keeps /a/temp2/x from matching
     * /a/temp. An empty dir falls back to the filesystem root.
     */
    private static void checkInsideDir(String dir, String destPath) throws IOException {
        String base = new File(TextUtils.isEmpty(dir) ? File.separator : dir).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        String target = new File(destPath).getCanonicalPath();
        if (!target.startsWith(base)) {
            throw new IOException("attachment path outside of directory: " + destPath);
        }
    }

    public static boolean ensureContentUri(AttachmentModel model) {
        if (isAttachmentExists(model) && TextUtils.isEmpty(model.contentUri)) {
            Uri uri = getAttachmentUri(model);
            if (uri != null) {
                model.contentUri = ContentResolver.SCHEME_FILE + "://" + uri.getPath();
            }
            return true;
        }
        return false;
    }

    /**
     * Always uses the app's file stream area, named "<id>.db_att", and creates it when absent;
     * getTempDir builds its temp_files folder under it.
     */
    public static File getAccountDir(long accountId) {
        final String accountDirName = accountId + ".db_att";

        File rootDir = MailFacade.getContext().getFileStreamPath(accountDirName);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        return rootDir;
    }

    /**
     * Unlike getOrCreateDirUri, returns the session download directory itself rather than a
     * per-account subdirectory, and creates nothing.
     */
    public static File getAttachmentDir(long accountId) {
        final String dirName = accountId + ".db_att";
        File baseDir = MailFacade.getSession().getAttachmentDownloadDir();
        if (baseDir == null) {
            return MailFacade.getContext().getFileStreamPath(dirName);
        } else {
            return baseDir;
        }
    }

    /**
     * Search attachments resolve to their hashed search path. All others resolve to
     * "<key>.db_att/<id>", where key is the account id, or its calendar form when bizType is
     * "calendar". The result is null when the directory cannot be resolved.
     */
    public static Uri getAttachmentUri(AttachmentModel model) {
        if (isSearchAttachment(model)) {
            Uri uri = getSearchAttachmentUri(model.accountId, model.parentItemServerId, model.attachmentId);
            CMailLogger.logInfoTagged("Attachment", "unsaved search attachment uri: " + uri
                    + ", accountId: " + model.accountId + ", parentServerId: " + model.parentItemServerId
                    + ", attachmentId: " + model.attachmentId + ", name: " + model.name);
            return uri;
        }

        if ("calendar".equals(model.bizType)) {
            return buildAttachmentUri(getCalendarAccountKey(model.accountId), model.id);
        } else {
            return buildAttachmentUri(String.valueOf(model.accountId), model.id);
        }
    }

    /**
     * For example, dirKey "7" and id 42 give ".../7.db_att/42".
     */
    public static Uri buildAttachmentUri(String dirKey, long id) {
        Uri dirUri = getDbDirUri(dirKey);

        if (dirUri == null) {
            return null;
        }

        return dirUri.buildUpon().appendPath(String.valueOf(id)).build();
    }

    /**
     * A cache hit returns at once without checking that the directory still exists. With no
     * session download directory, the directory lives in the app's file area; otherwise it becomes
     * a dirKey subdirectory of that base. Null comes back only when neither a download directory
     * nor a context is available, and it is not cached, so a later call retries.
     */
    private static Uri getOrCreateDirUri(String dirKey) {
        Uri fileUri = dirUriCache.containsKey(dirKey) ? dirUriCache.get(dirKey) : null;
        if (null != fileUri) {
            return fileUri;
        }

        File baseDir = MailFacade.getSession().getAttachmentDownloadDir();
        if (null == baseDir) {
            if (MailFacade.getContext() == null) {
                return null;
            }

            baseDir = MailFacade.getContext().getFileStreamPath(dirKey);
            if (!baseDir.exists()) {
                baseDir.mkdirs();
            }
        } else {
            if (!baseDir.exists()) {
                baseDir.mkdirs();
            }

            File downloadDir = new File(baseDir, dirKey);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }

            baseDir = downloadDir;
        }

        fileUri = Uri.fromFile(baseDir);
        dirUriCache.put(dirKey, fileUri);
        return fileUri;
    }

    /**
     * Named "<id>.att_search" and not created here; getSearchAttachmentUri creates the levels it
     * needs.
     */
    private static File getSearchDir(long accountId) {
        final String searchDirName = accountId + ".att_search";
        File baseDir = MailFacade.getSession().getAttachmentDownloadDir();
        if (baseDir == null) {
            return MailFacade.getContext().getFileStreamPath(searchDirName);
        } else {
            return new File(baseDir, searchDirName);
        }
    }

    /**
     * Both ids are MD5-hashed, so any server string becomes a fixed-length file name. Parent
     * directories are created as a side effect, so even an existence check leaves directories
     * behind.
     */
    static Uri getSearchAttachmentUri(long accountId, String parentServerId, String attachmentId) {
        File dir = new File(getSearchDir(accountId), Md5Utils.md5String(parentServerId));
        File file = new File(dir, Md5Utils.md5String(attachmentId));
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        return Uri.fromFile(file);
    }

    /**
     * Creates only the last level with mkdir; getAccountDir has already made the parent.
     */
    private static String getTempDir(long accountId) {
        final String tempDir = getAccountDir(accountId).getAbsolutePath()
                + "/temp_files";
        File dir = new File(tempDir);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
        return tempDir;
    }

    public static boolean isAttachmentExists(AttachmentModel model) {
        if (isSearchAttachment(model)) {
            String filePath = getSearchAttachmentUri(model.accountId, model.parentItemServerId, model.attachmentId).getPath();
            if (filePath == null) {
                CMailLogger.logInfoTagged("Attachment", "search attachment exist check fail for path null"
                        + ", attachmentId: " + model.attachmentId);
                return false;
            }
            File file = new File(filePath);
            boolean exist = file.exists() && file.isFile();

            // an empty file does not count when a non-empty attachment is expected
            if (exist && file.length() == 0 && model.size != 0) {
                exist = false;
            }

            CMailLogger.logInfoTagged("Attachment", "search attachment exist: " + exist + ", file: "
                    + filePath + ", fileLength: " + (file.exists() ? file.length() : -1)
                    + ", expectSize: " + model.size + ", attachmentId: " + model.attachmentId
                    + ", name: " + model.name);
            return exist;
        }

        // When this switch is on, the plain existence check also rejects a zero-length file if a
        // non-zero size is expected. When it is off, the code below checks only that a regular
        // file exists.
        if (GrayConfig.isFixAttachmentExistsBug()) {
            boolean exist;
            Uri uri;
            if ("calendar".equals(model.bizType)) {
                String calendarAccountKey = getCalendarAccountKey(model.accountId);
                exist = isFileExists(calendarAccountKey, model.id);
                uri = buildAttachmentUri(calendarAccountKey, model.id);
            } else {
                String accountKey = String.valueOf(model.accountId);
                exist = isFileExists(accountKey, model.id);
                uri = buildAttachmentUri(accountKey, model.id);
            }

            if (exist && uri != null) {
                String filePath = uri.getPath();
                if (filePath != null) {
                    final File file = new File(filePath);
                    if (file.length() == 0 && model.size != 0) {
                        exist = false;
                    }
                }
            }
            return exist;
        }

        if ("calendar".equals(model.bizType)) {
            return isFileExists(getCalendarAccountKey(model.accountId), model.id);
        } else {
            return isFileExists(String.valueOf(model.accountId), model.id);
        }
    }

    /**
     * Despite the parameter name, plain account keys are passed here too. A null URI or path
     * counts as absent, and a directory at that path does not count.
     */
    private static boolean isFileExists(String calendarAccountKey, long id) {
        Uri uri = buildAttachmentUri(calendarAccountKey, id);
        if (uri == null) {
            return false;
        }

        String filePath = uri.getPath();
        if (filePath != null) {
            File file = new File(filePath);
            return file.exists() && file.isFile();
        }
        return false;
    }

    /**
     * True only with the switch on and an unsaved model (id -1) that is not from calendar, has a
     * positive account id, and has both a parent server id and an attachment id. Other unsaved
     * non-calendar models are logged, so it can be traced why they use the normal path.
     */
    static boolean isSearchAttachment(AttachmentModel model) {
        boolean search = GrayConfig.isFixSearchAttachmentPath() && model != null && model.id == -1
                && !model.isFromCalendar() && model.accountId > 0
                && !TextUtils.isEmpty(model.parentItemServerId)
                && !TextUtils.isEmpty(model.attachmentId);

        if (!search && model != null && model.id == -1 && !model.isFromCalendar()) {
            CMailLogger.logInfoTagged("Attachment", StringConcat.concat("unsaved attachment not match search path",
                    ", grayEnable: ", String.valueOf(GrayConfig.isFixSearchAttachmentPath()), ", accountId: ",
                    String.valueOf(model.accountId), ", parentServerId: ", model.parentItemServerId,
                    ", attachmentId: ", model.attachmentId, ", name: ", model.name));
        }

        return search;
    }


    @Nullable
    @WorkerThread
    public static AttachmentModel buildAttachmentModel(Uri uri, boolean isSmallAttachment) {
        // -1 marks an unknown size. It stays -1 when the provider gives no size and the scheme is
        // not file.
        long size = -1;
        Context context = ArtifactRegistry.getContext();
        ContentResolver resolver = context.getContentResolver();
        String name = EmailDataFormat.getFileName(context, uri);

        Cursor metadataCursor = resolver.query(uri, SIZE_PROJECTION, null, null, null);
        if (metadataCursor != null) {
            try {
                if (metadataCursor.moveToFirst()) {
                    size = metadataCursor.getLong(0);
                }
            } finally {
                metadataCursor.close();
            }
        }

        // Fallback for file: URIs without a provider size. A missing file makes the whole call
        // return null rather than a model.
        if (size < 0) {
            if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
                String path = uri.getPath();
                if (path != null) {
                    File file = new File(path);
                    if (!file.exists()) {
                        return null;
                    }
                    size = file.length();
                }
            }
        }

        AttachmentModel model = new AttachmentModel();
        // Small (inline) attachments get a contentId of a fixed prefix plus a generated key;
        // filterAttachments later looks for it in the body. attachmentType is 1 for small
        // attachments and 0 otherwise.
        if (isSmallAttachment) {
            model.contentId = StringUtils2.concatStrings("__aliyun_", SecurityKeyProvider.generateKey());
        }

        model.name = name;
        model.contentUri = uri.toString();
        model.size = size;
        model.contentType = AttachmentUtils.getMimeTypeFromUri(context, uri);
        model.attachmentType = isSmallAttachment ? 1 : 0;
        return model;
    }

    /**
     * Non-positive ids are rejected. This deletes the account's db directory, its search directory
     * and, under the switch, its temp directory; files under the calendar key are left on disk and
     * only its cache entries are dropped.
     */
    public static void removeAttachmentFiles(long accountId) {
        if (accountId <= 0) {
            CMailLogger.logErrorTagged("Attachment", "remove attachment files fail for account is less equal than 0");
            return;
        }

        deleteDirContents(getDbDirUri(String.valueOf(accountId)));
        deleteDirContents(Uri.fromFile(getSearchDir(accountId)));

        // getTempDir creates the folder if it is missing, just before it is emptied and removed.
        if (GrayConfig.isFixAttachmentExistsBug()) {
            final String tempDir = getTempDir(accountId);
            deleteDirContents(Uri.fromFile(new File(tempDir)));
        }

        String accountKey = String.valueOf(accountId);
        attachmentUriCache.remove(accountKey);
        attachmentUriCache.remove(getDbFileName(accountKey));
        attachmentUriCache.remove(getCalendarAccountKey(accountId));
        attachmentUriCache.remove(getDbFileName(getCalendarAccountKey(accountId)));

        // Cache entries must go because deleteDirContents removes the directory itself. A stale
        // URI would point to a missing directory, whereas a cache miss makes getOrCreateDirUri
        // recreate it. Both the bare and the ".db_att" form of each key are removed.
        dirUriCache.remove(getDbFileName(accountKey));
        dirUriCache.remove(accountKey);
        dirUriCache.remove(getCalendarAccountKey(accountId));
        dirUriCache.remove(getDbFileName(getCalendarAccountKey(accountId)));
    }

    /**
     * Removes each entry of the directory, descending into subdirectories, then the directory itself.
     */
    private static void deleteDirContents(Uri attUri) {
        if (attUri == null) {
            CMailLogger.logErrorTagged("Attachment", "remove attachment files fail for attUri is null");
            return;
        }

        final File attDir = new File(attUri.getPath());
        if (attDir.isFile()) {
            CMailLogger.logErrorTagged("Attachment",
                    StringConcat.concat("remove attachment files fail for attDir is file, attDir: ", attDir.toString()));
            return;
        }
        // listFiles gives null for a missing path or an I/O error, leaving only the final delete.
        // The results of every delete are ignored, so a failed deletion leaves files without any
        // report.
        File[] files = attDir.listFiles();
        if (files != null && files.length > 0) {
            for (final File file : files) {
                if (file != null) {
                    if (file.isDirectory()) {
                        deleteDirContents(Uri.fromFile(file));
                    } else {
                        file.delete();
                    }
                }
            }
        }
        attDir.delete();
    }

    /**
     * Removes the handwriting directory and its cache entry, so the next getHandWritingUri
     * recreates an empty one.
     */
    public static void clearHandWriting() {
        deleteDirContents(getHandWritingUri());
        dirUriCache.remove("mail_handWriting");
    }


    public static String getCalendarAccountKey(long accountId) {
        return accountId + "_cal";
    }

    private static String getDbFileName(String key) {
        return key + ".db_att";
    }

    /**
     * Splits off the attachments the body does not reference: they are removed from the passed
     * list and returned. Empty or null input returns null, and an empty body moves every
     * attachment out. An attachment stays if the body contains its contentUri or its non-empty
     * contentId. For example, contentId "x1" is kept for body "<img src=cid:x1>", while an
     * attachment with no contentId whose URI is absent is returned. Null entries are skipped and
     * stay in the list.
     */
    public static List<AttachmentModel> filterAttachments(String body, List<AttachmentModel> attachments) {
        if (CollectionUtils2.isCollectionEmpty(attachments)) {
            return null;
        }

        if (TextUtils.isEmpty(body)) {
            List<AttachmentModel> removed = new ArrayList<AttachmentModel>(attachments);
            attachments.clear();
            return removed;
        }

        List<AttachmentModel> temp = new ArrayList<AttachmentModel>(attachments.size());
        for (AttachmentModel att : attachments) {
            if (att == null) {
                continue;
            }

            if (!TextUtils.isEmpty(att.contentUri) && body.contains(att.contentUri)) {
                continue;
            }

            String contentId = att.contentId;
            if (TextUtils.isEmpty(contentId)) {
                temp.add(att);
            } else if (!body.contains(contentId)) {
                temp.add(att);
            }
        }

        attachments.removeAll(temp);
        return temp;
    }


    /**
     * For example, dirKey "7" becomes the directory and cache name "7.db_att".
     */
    public static Uri getDbDirUri(String dirKey) {
        return getOrCreateDirUri(getDbFileName(dirKey));
    }

    public static Uri getHandWritingUri() {
        return getOrCreateDirUri("mail_handWriting");
    }

    /**
     * The name is joined to the account's send directory and checked before any file is created,
     * so a name that escapes the directory throws IOException. writeStreamToFile closes the input
     * stream.
     */
    public static Uri saveAttachment(Context context, long accountId,
            InputStream is, String name) throws Exception {
        String sendDir = FileUtils2.getTempSendDir(accountId + "");
        String destPath = sendDir + "/" + name;
        checkInsideDir(sendDir, destPath);
        FileUtils2.recreateFile(destPath);

        File destFile = new File(destPath);
        writeStreamToFile(is, destFile);

        return Uri.fromFile(destFile);
    }

    /**
     * Like saveAttachment, but it targets temp_files under the account directory and first deletes
     * any file with the same name. removeAttachmentFiles clears these files when the switch is on.
     */
    public static Uri saveTempAttachment(Context context, long accountId,
            InputStream is, String name) throws Exception {

        String tempDir = getTempDir(accountId);
        String destPath = tempDir + "/" + name;
        checkInsideDir(tempDir, destPath);
        File destFile = new File(destPath);
        if (destFile.exists()) {
            destFile.delete();
        }
        FileUtils2.recreateFile(destPath);
        writeStreamToFile(is, destFile);
        return Uri.fromFile(destFile);
    }
}
