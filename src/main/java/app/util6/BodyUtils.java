/*
 * Stores mail body strings as encrypted files in a per-account, per-type directory and reads them
 * back as text. Saving writes the string to a file named after the server id plus an "_html" or
 * "_text" suffix, encrypts it into a sibling "_encrypt" file, deletes the plain file and renames
 * the encrypted copy onto the original name. Reading parses the server id back out of that file
 * name, derives the same key, decrypts into a sibling "_decrypt" file and reads it as text.
 * Directory URIs are cached per account and type, and creation, saving and bulk removal all share
 * that cache. Reading and both save entry points commit size and timing measures to monitoring.
 */
package app.util6;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.framework.perf.MonitorPriority;
import com.alibaba.alimei.restfulapi.support.IOUtils;

import app.account4.MailFacade;
import app.crypto2.AesFileCrypto;
import app.debug.AlarmUtils;
import app.debug.MonitorFacade;
import app.log3.AlimeilLogger;
import app.log3.CMailLogger;
import app.log3.StackTraceFormatter;
import app.log3.StringConcat;
import app.monitor2.MailMonitor;
import app.resources3.ResourceLookup;
import app.resources3.ResourceLookupHolder;
import app.util4.MailPaths;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BodyUtils {
    /**
     * Two-level cache mapping account id to body type to directory URI. getBodyDir adds entries,
     * and removeBodyFiles removes a type entry after deleting its directory; account-level entries
     * are never removed in this class.
     */
    private final static Map<Long, Map<Integer, Uri>> uriCache = Collections.synchronizedMap(new HashMap());

    /**
     * Returns the directory URI for an account and body type, creating the directory on first use.
     * The folder name is the account id followed by the type suffix, e.g. account 42 with type 2
     * gives "42.cal_body" under the mail file stream path.
     */
    private static Uri getBodyDir(long accountId, int type) {
        Map<Integer, Uri> map = uriCache.get(accountId);

        if (map == null) {
            map = Collections.synchronizedMap(new HashMap());
            uriCache.put(accountId, map);
        }

        Uri uri = map.get(type);
        if (uri != null) {
            return uri;
        }

        // Reached only on a cache miss; the resulting URI is cached below, so later calls for the
        // same account and type skip the file system check.
        final File path = MailPaths.getMailFileStreamPath(MailFacade.getContext());
        File file = new File(path, StringConcat.concat(String.valueOf(accountId), getBodySuffix(type)));
        if (!file.exists()) {
            file.mkdirs();
        }

        uri = Uri.fromFile(file);
        map.put(type, uri);

        return uri;
    }

    /**
     * Returns the URI of the body file for a server id and creates an empty file if none exists.
     * The name is the server id plus "_html" or "_text", e.g. "abc" with isHtml true gives
     * "abc_html" inside the account/type directory. A failed creation is only logged, and the URI
     * is still returned.
     */
    public static Uri createBodyFile(long accountId, int type, String serverId, boolean isHtml) {
        Uri uri = getBodyDir(accountId, type);
        String name = isHtml ? StringConcat.concat(serverId, "_html") : StringConcat.concat(serverId, "_text");
        File file = new File(uri.getPath(), name);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                CMailLogger.logErrorTaggedThrowable("BodyUtils", StringConcat.concat("create new file fail for file: ", file.getAbsolutePath()), e);
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * Reverses createBodyFile's naming by stripping a trailing "_html" or "_text" from the last
     * path segment. Returns null for empty input, for any other suffix, or for a name that
     * consists of the suffix alone.
     */
    private static String parseServerId(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            return null;
        }
        Uri uri = Uri.parse(uriStr);
        String name = uri.getLastPathSegment();
        // the file name is the server id followed by _html or _text
        if (!TextUtils.isEmpty(name)) {
            if (name.endsWith("_html")) {
                int index = name.lastIndexOf("_html");
                // index > 0 rejects a bare "_html" name, which would otherwise yield an empty id.
                if (index > 0 && index < name.length()) {
                    return name.substring(0, index);
                }
            } else if (name.endsWith("_text")) {
                int index = name.lastIndexOf("_text");
                if (index > 0 && index < name.length()) {
                    return name.substring(0, index);
                }
            }
        }
        return null;
    }

    /**
     * Decrypts a stored body file and returns its text, or null on any failure; each failure is
     * logged and reported with an error code before returning. The key must be chosen exactly as
     * saveBodyContent chooses it. The measure is committed only when control reaches the end, so
     * an early return records no size or time.
     */
    public static String readBody(String uriString) {
        MonitorFacade.registerMonitorPoint("CMail", "mail_body_read_file", "file_size", "totalTime", "size");
        long uStartTime = System.currentTimeMillis();

        String body = null;

        if (TextUtils.isEmpty(uriString)) {
            CMailLogger.logErrorTagged("BodyUtils", "readBody fail for uriString is empty!!!");
            MailMonitor.reportErrorCode("mail_body_read_file_fail", 5, "read body file fail uriString is empty");
            return body;
        }

        // The server id is needed to build the key, so a URI whose file name lacks the "_html" or
        // "_text" suffix stops here.
        String serverId = parseServerId(uriString);
        if (TextUtils.isEmpty(serverId)) {
            CMailLogger.logErrorTagged("BodyUtils", StringConcat.concat("readBody fail for serverId is empty, uriString: ", uriString));
            MailMonitor.reportErrorCode("mail_body_read_file_fail", 5, "read body file fail serverId is empty, uriString: ");
            return body;
        }

        Uri saveUri = Uri.parse(uriString);
        String filePath = saveUri.getPath();
        File file = new File(filePath);

        // A missing file is reported under a different error code from the empty-input cases
        // above.
        if (!file.exists()) {
            CMailLogger.logErrorTagged("BodyUtils", StringConcat.concat("save file not exists, uriString: ", uriString));
            MailMonitor.reportErrorCode("mail_body_read_file_fail", 1, "read body file fail file not exist");
            return body;
        }

        // decrypt into a temporary file next to the stored body
        String tPath = StringConcat.concat(file.getAbsolutePath(), "_decrypt");
        // A decrypt file left over from an earlier read is deleted first, so decryption writes
        // into a fresh empty target.
        File tFile = new File(tPath);
        if (tFile.exists()) {
            tFile.delete();
        }
        try {
            tFile.createNewFile();
        } catch (IOException e) {
            CMailLogger.logErrorTaggedThrowable("BodyUtils", StringConcat.concat("file not found for create new file fail, uriString: ", uriString), e);
            MailMonitor.reportErrorDetail("mail_body_read_file_fail", 1, "read body file fail for create new file fail", StackTraceFormatter.getStackTraceString(e));
            return body;
        }

        // The server id itself is the key unless a lookup is available and returns a non-empty
        // dynamic key prefix; in that case the key is the lookup result for prefix plus server id.
        // A body written with one of these keys cannot be read with the other.
        String codeKey = serverId;
        ResourceLookup encrypt = ResourceLookupHolder.getResourceLookup();
        if (encrypt != null) {
            String key = encrypt.lookupFallback(MailFacade.getContext(), "mail_dynamic_key");
            if (!TextUtils.isEmpty(key)) {
                codeKey = encrypt.lookupString(MailFacade.getContext(), StringConcat.concat(key, serverId));
            } else {
                CMailLogger.logErrorTagged("BodyUtils", "body key is empty, so use origin key for decrypt file");
                MailMonitor.reportErrorCode("mail_body_decrypt_fail", 3, "body key is empty, so use origin key for decrypt file");
            }
        } else {
            CMailLogger.logErrorTagged("BodyUtils", "encrypt is null, use origin key for decrypt file");
            MailMonitor.reportErrorCode("mail_body_decrypt_fail", 3, "encrypt is null, so use origin key for decrypt file");
        }

        try {
            // Any Throwable here becomes a null result, and the partial plaintext file is deleted
            // before returning.
            AesFileCrypto.decryptFile(file.getAbsolutePath(), tFile.getAbsolutePath(), codeKey);
        } catch (Throwable e) {
            CMailLogger.logErrorTaggedThrowable("BodyUtils", StringConcat.concat("decrypt body content fail for uriString: ", uriString), e);
            MailMonitor.reportErrorDetail("mail_body_decrypt_fail", 3, "decrypt body fail", StackTraceFormatter.getStackTraceString(e));
            tFile.delete();
            return body;
        }

        if (tFile.exists()) {
            InputStream fis = null;
            try {
                fis = new FileInputStream(tFile);
                // The decrypted file is read in 8 KB chunks with the platform default charset, the
                // same charset content.getBytes() uses when saving.
                BufferedReader br = new BufferedReader(new InputStreamReader(fis), 8 * 1024);
                StringBuilder sb = new StringBuilder();
                String line = null;
                char[] buf = new char[8 * 1024];
                int n;
                while ((n = br.read(buf)) != -1) {
                    sb.append(buf, 0, n);
                }
                body = sb.toString();
            } catch (FileNotFoundException e) {
                CMailLogger.logErrorTaggedThrowable("BodyUtils", StringConcat.concat("file not found for read body, uriString: ", uriString), e);
                MailMonitor.reportErrorDetail("mail_body_read_file_fail", 1, "read body file fail for file not found exception: ", StackTraceFormatter.getStackTraceString(e));
            } catch (IOException e) {
                CMailLogger.logErrorTaggedThrowable("BodyUtils", StringConcat.concat("read from file exception, uriString: ", uriString), e);
                MailMonitor.reportErrorDetail("mail_body_read_file_fail", 4, "read body file fail for io exception: ", StackTraceFormatter.getStackTraceString(e));
            } finally {
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
                // The plaintext copy is deleted whether or not reading succeeded, so only the
                // encrypted file stays on disk.
                tFile.delete();
            }
        }

        // Length is counted in default-charset bytes, not characters; a null or empty body records
        // 0.
        long length = 0;
        if (!TextUtils.isEmpty(body)) {
            length = body.getBytes().length;
        }
        String file_length = FileSizeUtils.sizeRange(length);
        Map<String, String> times = new HashMap<>(1);
        times.put("file_size", file_length);
        Map<String, Double> sizes = new HashMap<>(2);
        sizes.put("size", (double) length);
        sizes.put("totalTime", (double) (System.currentTimeMillis() - uStartTime));
        MonitorFacade.commitMeasure(MonitorPriority.High, "CMail", "mail_body_read_file", times, sizes);

        return body;
    }

    /**
     * Deletes one body file given its URI string. Empty input is only logged; a null parsed URI or
     * an empty path is logged and also raises an alarm. A file that is already missing is just
     * logged. The cached directory URI is not touched.
     */
    public static void removeBodyFile(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            CMailLogger.logErrorTagged("BodyUtils", "remove body fail for uriStr is empty!!!");
            return;
        }
        Uri attUri = Uri.parse(uriStr);
        if (attUri == null) {
            String desc = StringConcat.concat("removeBodyFile fail for uri null, uriStr: ", uriStr);
            CMailLogger.logErrorTagged("BodyUtils", desc);
            AlarmUtils.sendRobotAlarm("remove.mail.body.file", String.valueOf(2), desc, null);
            return;
        }

        String path = attUri.getPath();
        if (TextUtils.isEmpty(path)) {
            String desc = StringConcat.concat("removeBodyFile fail for path null, uriStr: ", uriStr);
            CMailLogger.logErrorTagged("BodyUtils", desc);
            AlarmUtils.sendRobotAlarm("remove.mail.body.file", String.valueOf(2), desc, null);
            return;
        }
        try {
            File saveFile = new File(path);
            if (saveFile.exists()) {
                saveFile.delete();
            } else {
                CMailLogger.logErrorTagged("BodyUtils", StringConcat.concat("removeBodyFile fail for file not exists, uriStr: ", uriStr));
            }
        } catch (Throwable e) {
            CMailLogger.logErrorThrowable("BodyUtils", e);
            String desc = StringConcat.concat("removeBodyFile fail for excption: ", StackTraceFormatter.getStackTraceString(e));
            AlarmUtils.sendRobotAlarm("remove.mail.body.file", String.valueOf(2), desc, null);
        }
    }

    /**
     * Deletes every direct child of the account/type body directory, then the directory itself,
     * and drops the cached URI for that type. Non-positive account ids are rejected before any
     * directory is touched. Because getBodyDir creates a missing directory, this call may create
     * it only to delete it.
     */
    public static void removeBodyFiles(long account, int type) {
        if (account <= 0) {
            CMailLogger.logErrorTagged("BodyUtils", "remove body files fail for account is less equal than 0");
            return;
        }
        Uri attUri = getBodyDir(account, type);
        if (attUri == null) {
            CMailLogger.logErrorTagged("BodyUtils", "remove body files fail for attUri is null");
            return;
        }
        File toDeleteFile = new File(attUri.getPath());
        // Guards the case where a regular file sits at the directory path; in that case nothing is
        // deleted.
        if (toDeleteFile.isFile()) {
            CMailLogger.logErrorTagged("BodyUtils", "remove body files fail for dir is file");
            return;
        }

        File[] files = toDeleteFile.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file != null) {
                    file.delete();
                }
            }
        }

        toDeleteFile.delete();
        // Removing the cache entry makes the next getBodyDir call recreate the directory instead
        // of returning a URI for a deleted folder.
        Map<Integer, Uri> map = uriCache.get(account);
        if (map != null) {
            map.remove(type);
        }
    }

    /**
     * Writes content to the server id's body file, encrypts it in place and returns the file URI
     * string, or null on failure. Empty server id or content is rejected first because the id is
     * both the file name stem and the basis of the key. The steps are: create or reuse the plain
     * file, write the bytes, choose the key, encrypt into the sibling file, delete the plain file,
     * then rename the encrypted copy onto the original name.
     */
    private static String saveBodyContent(long account, int type, String serverId, String content, boolean isHtml) {
        if (TextUtils.isEmpty(serverId)) {
            CMailLogger.logErrorTagged("BodyUtils", "saveBodyContent fail for serverId is empty!!!'");
            MailMonitor.reportErrorCode("mail_body_save_file_fail", 5, "save body file fail serverId is empty");
            return null;
        }

        if (TextUtils.isEmpty(content)) {
            CMailLogger.logErrorTagged("BodyUtils", "saveBodyContent fail for content is empty!!!', serverId: " + serverId);
            MailMonitor.reportErrorCode("mail_body_save_file_fail", 5, StringConcat.concat("save body file fail serverId is empty, serverId: ", serverId));
            return null;
        }

        Uri saveUri = createBodyFile(account, type, serverId, isHtml);
        if (saveUri == null) {
            CMailLogger.logErrorTagged("BodyUtils", "saveBodyContent fail for saveUri is null', serverId: " + serverId);
            MailMonitor.reportErrorCode("mail_body_save_file_fail", 5, StringConcat.concat("save body file for saveUri is null, serverId: ", serverId));
            return null;
        }

        String filePath = saveUri.getPath();
        File file = new File(filePath);

        // The encrypt target sits next to the body file, and any copy left from an earlier save is
        // deleted first.
        String tPath = StringConcat.concat(filePath, "_encrypt");
        File tFile = new File(tPath);
        if (tFile.exists()) {
            tFile.delete();
        }

        String codeKey = serverId;

        OutputStream out = null;
        InputStream src = null;
        try {
            // saveUri is a file URI, so the content resolver opens the body file itself. The bytes
            // are the default-charset encoding of content. On either exception below, the partly
            // written file is deleted and null is returned.
            out = MailFacade.getContext().getContentResolver().openOutputStream(saveUri);
            src = new ByteArrayInputStream(content.getBytes());
            IOUtils.copy(src, out);
        } catch (FileNotFoundException e) {
            CMailLogger.logErrorTaggedThrowable("BodyUtils", "Can't save body for file not found exception: ", e);
            MailMonitor.reportErrorDetail("mail_body_save_file_fail", 1, "save body file fail for file not found exception", StackTraceFormatter.getStackTraceString(e));
            file.delete();
            return null;
        } catch (IOException e) {
            CMailLogger.logErrorTaggedThrowable("BodyUtils", "Can't save body for io exception", e);
            MailMonitor.reportErrorDetail("mail_body_save_file_fail", 4, "save body file fail for file io exception", StackTraceFormatter.getStackTraceString(e));
            file.delete();
            return null;
        } finally {
            // Flush and close happen before encryption reads the file, so the encryptor sees the
            // complete plaintext.
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    // ignore it
                }
            }
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {
                    // ignore it
                }
            }
        }

        if (AlimeilLogger.enabled) {
            System.out.println("origin file length: " + file.length());
        }

        // pick the key the body is encrypted with
        ResourceLookup encrypt = ResourceLookupHolder.getResourceLookup();
        // Same choice as in readBody: the lookup result for the dynamic prefix plus the server id,
        // otherwise the server id itself. Both methods must stay in step, or stored bodies become
        // unreadable.
        if (encrypt != null) {
            String key = encrypt.lookupFallback(MailFacade.getContext(), "mail_dynamic_key");
            if (!TextUtils.isEmpty(key)) {
                codeKey = encrypt.lookupString(MailFacade.getContext(), StringConcat.concat(key, serverId));
            } else {
                CMailLogger.logErrorTagged("BodyUtils", "body key is empty, so use origin key for encrypt file");
                MailMonitor.reportErrorCode("mail_body_save_file_fail", 5, "body key is empty, so use origin key for encrypt file ");

            }
        } else {
            CMailLogger.logErrorTagged("BodyUtils", "use origin key for encrypt file");
            MailMonitor.reportErrorCode("mail_body_save_file_fail", 5, "use origin key for encrypt file");
        }

        CMailLogger.logInfoTagged("BodyUtils", StringConcat.concat("saveBody serverId=", serverId,
                "file=", String.valueOf(file.length()), ",content=", String.valueOf(content.length()),
                ",isHtml=", String.valueOf(isHtml)));

        // The finally block deletes the plain file whether encryption succeeded or threw, so after
        // a failure no plaintext stays at saveUri and the method returns null.
        try {
            AesFileCrypto.encryptFile(filePath, tFile.getAbsolutePath(), codeKey);
        } catch (Throwable e) {
            CMailLogger.logErrorTaggedThrowable("BodyUtils", StringConcat.concat("encrypt body fail for uriString: ", filePath), e);
            MailMonitor.reportErrorDetail("mail_body_encrypt_fail", 2, "encrypt body fail", StackTraceFormatter.getStackTraceString(e));
            return null;
        } finally {
            if (file.exists()) {
                file.delete();
            }
        }

        if (AlimeilLogger.enabled) {
            System.out.println("encrypt file length: " + tFile.length());
        }

        // the encrypted copy takes the place of the plain file
        if (tFile.exists()) {
            tFile.renameTo(file);
        }

        return saveUri.toString();
    }

    /**
     * Saves an HTML body and commits its byte size, size bucket and elapsed time to monitoring.
     * Size is measured before saving, and the measure is committed even when saveBodyContent
     * rejects the input, so rejected empty content records size 0.
     */
    public static String saveHtmlBody(long account, int type, String serverId, String content) {
        MonitorFacade.registerMonitorPoint("CMail", "mail_body_save_file", "file_size", "totalTime", "size");
        long length = 0;
        if (!TextUtils.isEmpty(content)) {
            length = content.getBytes().length;
        }
        String file_length = FileSizeUtils.sizeRange(length);
        Map<String, String> times = new HashMap<>(1);
        times.put("file_size", file_length);
        Map<String, Double> sizes = new HashMap<>(2);
        sizes.put("size", (double) length);
        // The timer starts after the size is measured, so totalTime covers only writing and
        // encrypting.
        long uStartTime = System.currentTimeMillis();

        String uriStr = saveBodyContent(account, type, serverId, content, true);

        sizes.put("totalTime", (double) (System.currentTimeMillis() - uStartTime));
        MonitorFacade.commitMeasure(MonitorPriority.High, "CMail", "mail_body_save_file", times, sizes);

        return uriStr;
    }

    /**
     * Same flow as saveHtmlBody, except the body is stored under the "_text" name.
     */
    public static String saveTextBody(long account, int type, String serverId, String content) {
        MonitorFacade.registerMonitorPoint("CMail", "mail_body_save_file", "file_size", "totalTime", "size");
        long length = 0;
        if (!TextUtils.isEmpty(content)) {
            length = content.getBytes().length;
        }
        String file_length = FileSizeUtils.sizeRange(length);
        Map<String, String> times = new HashMap<>(1);
        times.put("file_size", file_length);
        Map<String, Double> sizes = new HashMap<>(2);
        sizes.put("size", (double) length);
        long uStartTime = System.currentTimeMillis();

        String uriStr = saveBodyContent(account, type, serverId, content, false);

        sizes.put("totalTime", (double) (System.currentTimeMillis() - uStartTime));
        MonitorFacade.commitMeasure(MonitorPriority.High, "CMail", "mail_body_save_file", times, sizes);

        return uriStr;
    }

    /**
     * Maps body type to directory suffix: 1 gives ".mail_cal_body", 2 gives ".cal_body", and any
     * other value gives ".body". Changing these strings would leave existing directories on disk
     * unreachable.
     */
    private static String getBodySuffix(int type) {
        String suffix;
        switch (type) {
            case 1:
                suffix = ".mail_cal_body";
                break;
            case 2:
                suffix = ".cal_body";
                break;
            default:
                suffix = ".body";
                break;
        }
        return suffix;
    }

    /**
     * True when the body's default-charset encoding is at least 1,048,576 bytes; a null or empty
     * body never counts as large. Bytes are counted, not characters, so 600,000 characters that
     * each encode to two bytes (1,200,000 bytes) qualify.
     */
    public static boolean isLargeBody(String body) {
        return !TextUtils.isEmpty(body) && body.getBytes().length >= 1024 * 1024;
    }
}
