/*
 * Holds the push type code shared by every push payload and turns a push body into the matching
 * subclass. Both parsePushData overloads pick the class from the type code and let one shared Gson
 * instance fill it. Except for system pushes, they then stamp the code onto the result. An
 * unrecognised code or a null body yields null.
 */
package com.alibaba.alimei.sdk.push.data;

import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public abstract class PushData implements Parcelable {
    public static final String TYPE_INCREMENT = "800";
    public static final String TYPE_VOIP = "900";
    public static final String TYPE_SYSTEM = "910";

    private static Gson sGson = new Gson();
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 解析消息内容
     * 
     * @param dataType
     *            数据类型
     * @param data
     *            json字符串
     */
    public static PushData parsePushData(String dataType, String data) {
        if (data == null) {
            return null;
        }

        PushData pushData = null;
        // Only the increment and VoIP codes are recognised in this overload. A TYPE_SYSTEM code
        // falls through and returns null, unlike in the JsonElement overload.
        if (TYPE_INCREMENT.equals(dataType)) {
            pushData = sGson.fromJson(data, ChangedFolders.class);
        } else if (TYPE_VOIP.equals(dataType)) {
            pushData = sGson.fromJson(data, VoipData.class);
        }

        // Overwrites the type field with the dispatch code, so any type value Gson read from the
        // JSON body is replaced.
        if (pushData != null) {
            pushData.setType(dataType);
        }

        return pushData;
    }

    /**
     * 解析消息
     * 
     * @param dataType
     *            数据类型
     * @param data
     *            消息体的Json对象
     */
    public static PushData parsePushData(String dataType, JsonElement data) {
        if (data == null) {
            return null;
        }

        PushData pushData = null;
        if (TYPE_INCREMENT.equals(dataType)) {
            pushData = sGson.fromJson(data, ChangedFolders.class);
        } else if (TYPE_VOIP.equals(dataType)) {
            pushData = sGson.fromJson(data, VoipData.class);
        } else if (TYPE_SYSTEM.equals(dataType)) {
            pushData = sGson.fromJson(data, SystemData.class);
            // Returns before the type is stamped, so a SystemData keeps whatever type Gson read
            // from the body's own type key. That value is the sub-code SystemHandler compares
            // against LOG_UPLOAD and the others; the outer 910 code is not kept.
            return pushData;
        }

        if (pushData != null) {
            pushData.setType(dataType);
        }

        return pushData;
    }

}
