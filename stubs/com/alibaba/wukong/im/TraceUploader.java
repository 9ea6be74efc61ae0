/*
 * Stand-in for the WuKong IM SDK's trace uploader (the SDK and its log server are not served): there is
 * no server to take a trace log, so an upload request is only recorded (last day, level and user).
 */
package com.alibaba.wukong.im;

import android.util.Log;

import java.util.Date;

public class TraceUploader {

    public static volatile String lastUpload;

    public static void upload(Date day, int level, String openId) {
        lastUpload = openId + " " + day + " level " + level;
        Log.i("TraceUploader", "trace log upload asked: " + lastUpload + " (no log server)");
    }
}
