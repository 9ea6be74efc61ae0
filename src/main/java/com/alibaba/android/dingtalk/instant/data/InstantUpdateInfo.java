/*
 * Turns a JSON update response into a patch description and hands part of it to the patch engine.
 * parse and parseV2 read data.instantpatch and return null when the text is not valid JSON or
 * either object is missing; they differ only in how a rollback entry is read. The chosen URL,
 * size, priority, base version, type, patch version and md5 are kept in fields exposed by getters,
 * and convertToPatchInfo copies the subset that PatchInfo holds. Parsing never sets the restart
 * flag, so it stays false unless a caller assigns it.
 */
package com.alibaba.android.dingtalk.instant.data;

import android.text.TextUtils;

import com.alibaba.android.dingtalk.instant.utils.TraceUtils;
import com.android.alibaba.ip.common.PatchInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InstantUpdateInfo implements Serializable {

    /**
     * Download address after fallback: the httpsUrl value when non-empty, else patchUrl, else the
     * empty string.
     */
    private String patchUrl;

    /**
     * Holds httpsUrl only when it was non-empty in the JSON, and otherwise the empty string, even
     * if patchUrl was present.
     */
    private String httpsUrl; // 兼容

    private long size; //  patch 文件大小
    private int priority; // 优先级
    private String baseVersion; // baseVersion versionName
    private boolean beta; // 是否为beta 测试(true为测试,false为正式)
    private String type;
    /**
     * Defaults to 0 when absent; InstantRunProcessor compares it against the locally applied
     * version.
     */
    private int patchVersion; // 新patch版本.
    private String md5;

    /**
     * 补丁应用成功或回退后是否重启进程，默认不重启，true重启
     */
    public boolean isSupportRestartProcessIfAppInBackground;


    /**
     * 是否为回退补丁
     */
    private boolean rollback;

    // 定制化parse 封装.
    public static InstantUpdateInfo parse(String content) {
        JSONObject jObject = null;
        try {
            // A JSONException is only printed, so jObject stays null and the method falls through
            // to return null.
            jObject = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject dataObj = null;
        JSONObject patchObj = null;
        if (jObject != null) {
            // optJSONObject returns null for a missing key or a non-object value, so either case
            // also ends in null.
            dataObj = jObject.optJSONObject("data");
            if (dataObj != null) {

                patchObj = dataObj.optJSONObject("instantpatch");

                if (patchObj != null) {
                    InstantUpdateInfo info = null;
                    // patchObj is non-null here, so info is always non-null and the ternary's
                    // empty-string branch is not taken.
                    info = parseJson2InstantUpdateInfo(patchObj);
                    TraceUtils.printLog("[InstantUpdateInfo] parse:", info != null ? info.toString() : "");
                    return info;
                }
            }
        }
        return null;
    }

    private static InstantUpdateInfo parseJson2InstantUpdateInfo(JSONObject jsonObj) {
        InstantUpdateInfo instantUpdateInfo = null;
        if (jsonObj != null) {
            instantUpdateInfo = new InstantUpdateInfo();

            // A rollback entry returns right away with every other field at its default: URLs,
            // base version, type and md5 null, numbers 0, beta false.
            if (jsonObj.optBoolean("rollback")) {
                instantUpdateInfo.rollback = true;
                return instantUpdateInfo;
            }

            instantUpdateInfo.beta = jsonObj.optBoolean("beta");

            // optString yields the empty string for a missing key, so a missing key leaves neither
            // local null.
            String httpsUrl = jsonObj.optString("httpsUrl");
            String patchUrl = jsonObj.optString("patchUrl");

            // httpsUrl 优先, 其次 patchUrl
            // if NPE case ,set "".
            if (!TextUtils.isEmpty(httpsUrl)) {
                // 如果 httpsUrl 不为空, patchUrl 与 httpsUrl 都使用 httpsUrl
                instantUpdateInfo.patchUrl = httpsUrl;
                instantUpdateInfo.httpsUrl = httpsUrl;
            } else { // httpsUrl 为空
                if (!TextUtils.isEmpty(patchUrl)) {
                    instantUpdateInfo.patchUrl = patchUrl;
                    // Example: httpsUrl "" and patchUrl "p" give patchUrl "p" and httpsUrl "", and
                    // with both empty both fields become "".
                    instantUpdateInfo.httpsUrl = "";
                } else {
                    instantUpdateInfo.patchUrl = "";
                    instantUpdateInfo.httpsUrl = "";
                }
            }

            // Absent numeric keys read as 0 through optLong and optInt.
            instantUpdateInfo.size = jsonObj.optLong("size");

            instantUpdateInfo.priority = jsonObj.optInt("priority");
            instantUpdateInfo.baseVersion = jsonObj.optString("baseVersion");
            instantUpdateInfo.type = jsonObj.optString("type");

            instantUpdateInfo.patchVersion = jsonObj.optInt("patchVersion");

            instantUpdateInfo.md5 = jsonObj.optString("md5");
        }
        return instantUpdateInfo;

    }

    // 定制化parse 封装.
    public static InstantUpdateInfo parseV2(String content) {
        // Handles the outer object the same way as parse, but delegates to the V2 reader, which
        // keeps parsing after a rollback flag.
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject dataObj = null;
        JSONObject patchObj = null;
        if (jObject != null) {
            dataObj = jObject.optJSONObject("data");
            if (dataObj != null) {

                patchObj = dataObj.optJSONObject("instantpatch");

                if (patchObj != null) {
                    InstantUpdateInfo info = null;
                    info = parseJson2InstantUpdateInfoV2(patchObj);
                    TraceUtils.printLog("[InstantUpdateInfo] parse:", info != null ? info.toString() : "");
                    return info;
                }
            }
        }
        return null;
    }

    private static InstantUpdateInfo parseJson2InstantUpdateInfoV2(JSONObject jsonObj) {
        InstantUpdateInfo instantUpdateInfo = null;
        if (jsonObj != null) {
            instantUpdateInfo = new InstantUpdateInfo();

            // Unlike the first reader this does not return early, so a rollback entry here also
            // carries beta, URLs, size, priority, versions, type and md5.
            if (jsonObj.optBoolean("rollback")) {
                instantUpdateInfo.rollback = true;
            }
            instantUpdateInfo.beta = jsonObj.optBoolean("beta");

            String httpsUrl = jsonObj.optString("httpsUrl");
            String patchUrl = jsonObj.optString("patchUrl");

            // httpsUrl 优先, 其次 patchUrl
            // if NPE case ,set "".
            if (!TextUtils.isEmpty(httpsUrl)) {
                // 如果 httpsUrl 不为空, patchUrl 与 httpsUrl 都使用 httpsUrl
                instantUpdateInfo.patchUrl = httpsUrl;
                instantUpdateInfo.httpsUrl = httpsUrl;
            } else { // httpsUrl 为空
                if (!TextUtils.isEmpty(patchUrl)) {
                    instantUpdateInfo.patchUrl = patchUrl;
                    instantUpdateInfo.httpsUrl = "";
                } else {
                    instantUpdateInfo.patchUrl = "";
                    instantUpdateInfo.httpsUrl = "";
                }
            }

            instantUpdateInfo.size = jsonObj.optLong("size");

            instantUpdateInfo.priority = jsonObj.optInt("priority");
            instantUpdateInfo.baseVersion = jsonObj.optString("baseVersion");
            instantUpdateInfo.type = jsonObj.optString("type");

            instantUpdateInfo.patchVersion = jsonObj.optInt("patchVersion");

            instantUpdateInfo.md5 = jsonObj.optString("md5");
        }
        return instantUpdateInfo;

    }


    /**
     * Copies only patchVersion, baseVersion, priority and md5, so the URLs, size, type, beta and
     * rollback flags do not reach the PatchInfo. InstantRunProcessor calls it to hand a patch to
     * the engine and to ask whether a patch is already applied.
     */
    public PatchInfo convertToPatchInfo() {
        PatchInfo patchInfo = new PatchInfo();
        patchInfo.patchVersion = this.patchVersion;
        patchInfo.baseVersion = this.baseVersion;
        patchInfo.priority = priority;

        patchInfo.setMd5(md5);
        // Logs the copied values read back from the new PatchInfo, with md5 taken through its
        // getter.
        TraceUtils.printLog("[InstantUpdateInfo] convertToPatchInfo :patchInfo[patchVersion=", String.valueOf(patchInfo.patchVersion),
                ", baseVersion=", patchInfo.baseVersion,
                ", priority=", String.valueOf(patchInfo.priority), ",md5=", patchInfo.getMd5());
        return patchInfo;
    }

    public String getBaseVersion() {
        return baseVersion;
    }

    public String getHttpsUrl() {
        return httpsUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public int getPriority() {
        return priority;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public boolean isBeta() {
        return beta;
    }

    /**
     * True only when the JSON carried rollback=true; InstantRunProcessor.rollback uses it to
     * decide whether to clear the local patch.
     */
    public boolean isRollback() {
        return rollback;
    }

    @Override
    public String toString() {
        // Used in the parse and handlePatches log lines, and lists every field except the restart
        // flag.
        return "InstantUpdateInfo{" +
                "patchUrl='" + patchUrl + '\'' +
                ", httpsUrl='" + httpsUrl + '\'' +
                ", size=" + size +
                ", priority=" + priority +
                ", baseVersion='" + baseVersion + '\'' +
                ", beta=" + beta +
                ", type='" + type + '\'' +
                ", patchVersion=" + patchVersion +
                ", md5='" + md5 + '\'' +
                ", rollback=" + rollback +
                '}';
    }
}
