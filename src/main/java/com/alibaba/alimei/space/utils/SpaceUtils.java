/*
 * String helpers for remote space paths and targets, plus local download directories and chunk
 * sizes. Remote paths use "/#user/" as the root, and "/" and "/#user/fromshare/" also count as
 * roots. getPath, getSpacePath and replacePath convert between the "/" form and the "/#user/"
 * form. An empty target means the personal space: it is named "alispace_personal" locally and sent
 * as null in HTTP requests. Share lists are stored as a JSON array string and read back by
 * unPackShareList.
 */
package com.alibaba.alimei.space.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.log4.Logger2;

import com.alibaba.alimei.framework.FilePathInvoker;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util4.GsonProvider;

public class SpaceUtils {

    private final static JsonParser sJsonParser = new JsonParser();

    private static final long KB = 1024l;

    private static final long MB = 1024 * 1024l;

    /**
     * Each block constant is one byte less than its nominal size; for example, 512 * 1024 - 1 =
     * 524287.
     */
    private static final long FIVE_ONE_TWO_KB_BLOCK = 512 * KB - 1;

    private static final long ONE_MB_BLOCK = (1 * MB - 1);

    private static final long TWO_MB_BLOCK = (2 * MB - 1);

    private static final long FOUR_MB_BLOCK = (4 * MB - 1);

    private static final long FIVE_MB_BLOCK = (5 * MB - 1);

    private SpaceUtils() {

    }

    /**
     * Returns the text after the last dot, so "a.tar.gz" gives "gz". Returns null for empty input,
     * for a name with no dot, when the only dot is first (".profile"), or when the name ends in a
     * dot ("a.").
     */
    public static final String getSuffix(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            int index = fileName.lastIndexOf('.');
            if (index > 0 && index < fileName.length() - 1) {
                return fileName.substring(index + 1);
            }
        }
        return null;
    }


    /**
     * Converts seconds to milliseconds, so 3 gives 3000.
     */
    public static long getMillisSecond(long time) {
        return time * 1000l;
    }


    /**
     * Root paths come back unchanged. Otherwise one trailing slash is dropped and everything up to
     * and including the last slash is kept, so "/a/b/" gives "/a/". A path whose only slash is at
     * index 0, such as "/a", returns null.
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else if (path.equals("/") || isRootPath(path)) {
            return path;
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        int index = path.lastIndexOf("/");
        if (index <= 0 || index >= path.length() - 1) {
            return null;
        }
        return path.substring(0, index + 1);
    }

    /**
     * Returns the last segment without slashes, so "/a/b/" gives "b". The "/#user/" root is shown
     * as "/", and input with no slash returns null.
     */
    public static String getDirName(String rootPath) {
        if (TextUtils.isEmpty(rootPath)) {
            return null;
        }
        if ("/#user/".equals(rootPath)) {
            return "/";
        }
        if (rootPath.endsWith("/")) {
            rootPath = rootPath.substring(0, rootPath.length() - 1);
        }
        int index = rootPath.lastIndexOf("/");
        if (index < 0 || index >= rootPath.length() - 1) {
            return null;
        }
        return rootPath.substring(index + 1);
    }

    public static String getDirPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.endsWith("/")) {
            return path;
        }
        return path + File.separator;
    }

    public static final String getSpacePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return path.equals("/") ? getRootPath() : path;
    }

    public static String getRootPath() {
        return "/#user/";
    }

    public static String getTarget(String target) {
        if (TextUtils.isEmpty(target)) {
            return "alispace_personal";
        } else {
            return target;
        }
    }

    /**
     * Inverse of getTarget for requests: both an empty target and the personal name become null,
     * so only other spaces are sent by name.
     */
    public static String getHttpRequestTarget(String target) {
        if (TextUtils.isEmpty(target)) {
            return null;
        } else if ("alispace_personal".equals(target)) {
            return null;
        } else {
            return target;
        }
    }

    public static boolean isPersonalSpace(String target) {
        return TextUtils.isEmpty(target) || "alispace_personal".equals(target);
    }

    /**
     * A null list is serialized as "[]", so the stored value is always a JSON array.
     */
    public static String packShareList(List<String> nameList) {
        if (nameList == null) {
            nameList = new ArrayList<String>(0);
        }
        return GsonProvider.getGson().toJson(nameList);
    }

    public static List<String> unPackShareList(String shareInfo) {
        if (TextUtils.isEmpty(shareInfo)) {
            return null;
        }
        try {
            JsonElement jsonElement = sJsonParser.parse(shareInfo);
            // A JSON object is not split; its whole JSON text becomes the single list entry.
            if (jsonElement.isJsonObject()) {
                String name = jsonElement.toString();
                List<String> resultList = new ArrayList<String>(1);
                resultList.add(name);
                return resultList;
            } else {
                // Each array element is converted by Gson to a String. A top-level primitive
                // matches neither branch and returns null. Parse or conversion errors are logged
                // and also return null.
                if (jsonElement.isJsonArray()) {
                    JsonArray jsonArray = jsonElement.getAsJsonArray();
                    int size = jsonArray.size();
                    List<String> resultList = new ArrayList<String>(size);
                    JsonElement tmpJsonElement = null;
                    for (int i = 0; i < size; i++) {
                        tmpJsonElement = jsonArray.get(i);
                        resultList.add(GsonProvider.getGson().fromJson(tmpJsonElement, String.class));
                    }

                    return resultList;
                }
            }
        } catch (Exception e) {
            Logger2.errorWithThrowable("SpaceUtils " + shareInfo, e);
        }
        return null;
    }

    public static String replacePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        // Replaces every occurrence, so "/#user/docs/" becomes "/docs/".
        return path.replace("/#user/", "/");
    }

    public static boolean isRootPath(String itemId) {
        if (!TextUtils.isEmpty(itemId)) {
            return itemId.equals("/") || "/#user/".equals(itemId) || "/#user/fromshare/".equals(itemId);
        }
        return false;
    }

    public static String getPath(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return "";
        }
        if ("/".equals(itemId)) {
            return "/#user/";
        }
        return itemId;
    }

    /**
     * "/" and "/#user/" both map to "/#user/", and "/#user/fromshare/" is kept. Every other id
     * gives an empty string.
     */
    public static String getRootItemId(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return "";
        }
        if (itemId.equals("/") || "/#user/".equals(itemId)) {
            return "/#user/";
        }
        if (itemId.equals("/#user/fromshare/")) {
            return "/#user/fromshare/";
        }
        return "";
    }

    public static File getDownloadDir(Context context) {
        String downloadPath = getDownloadPath(context);
        File downloadDir = new File(downloadPath);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir;
    }

    private static String getDownloadPath(Context context) {
        String downloadPath = null;
        // With mounted external storage, the path comes from the account config's file path
        // invoker under a per-app-UUID space folder. Otherwise it falls back to the app cache
        // directory.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            downloadPath = FrameworkFacade.getAccountConfig().getFilePathInvoker().getExternalFilesDirPath(
                    "/space/" + AliSpaceSDK.getAppUUID() + File.separator,
                    FilePathInvoker.FileType.OTHER);
        } else {
            downloadPath = context.getCacheDir().getAbsolutePath() + "/space/" + File.separator;
        }
        return downloadPath;
    }

    /**
     * Bounds are inclusive: up to 5 MB uses 512 KB - 1, up to 10 MB uses 1 MB - 1, up to 50 MB
     * uses 2 MB - 1, up to 100 MB uses 4 MB - 1, and anything larger uses 5 MB - 1. For example, 8
     * MB (8388608 bytes) yields 1048575, and exactly 5 MB still yields 524287. Zero or negative
     * lengths take the first case.
     */
    public static long getBlockSize(long contentLength) {
        if (contentLength <= 5 * MB) {
            return FIVE_ONE_TWO_KB_BLOCK;
        } else if (contentLength <= 10 * MB) {
            return ONE_MB_BLOCK;
        } else if (contentLength <= 50 * MB) {
            return TWO_MB_BLOCK;
        } else if (contentLength <= 100 * MB) {
            return FOUR_MB_BLOCK;
        }
        return FIVE_MB_BLOCK;
    }

    /**
     * Same storage choice as the private overload, with the account id appended so each account
     * gets its own folder.
     */
    public static String getDownloadPath(Context context, long accountId) {
        String downloadPath = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            downloadPath = FrameworkFacade.getAccountConfig().getFilePathInvoker().getExternalFilesDirPath(
                    "/space/" + AliSpaceSDK.getAppUUID() + File.separator + accountId, FilePathInvoker.FileType.OTHER);
        } else {
            downloadPath = context.getCacheDir().getAbsolutePath() + "/space/" + accountId + File.separator;
        }
        return downloadPath;
    }

    public static File getDownloadDir(Context context, long accountId) {
        String downloadPath = getDownloadPath(context, accountId);
        File downloadDir = new File(downloadPath);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir;
    }
}
