/*
 * Logging wrapper around android.util.Log. Each level method logs only while the static DEBUG flag
 * is true. The two-argument variants also append the tag, the message and a timestamp to a text
 * file at the root of external storage. The variants that take a Throwable log to Logcat only and
 * never touch the file. The file is opened in append mode and closed again on every write.
 */
package com.alibaba.securitysdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil
{
    /**
     * Public and mutable. It defaults to true, so Logcat output and file writes happen until a
     * caller sets it to false.
     */
    static public boolean DEBUG = true;
    /**
     * File name, relative to the external storage root.
     */
    private static final String FILE_NAME = "alilang_sdk.txt";

    static public void v(String strTag, String strMessage)
    {
        if (DEBUG) {
            Log.v(strTag, strMessage);
            writeTokenLogToSDCard(FILE_NAME, strTag, strMessage);
        }
    }

    static public void d(String strTag, String strMessage)
    {
        if (DEBUG) {
            Log.d(strTag, strMessage);
            writeTokenLogToSDCard(FILE_NAME, strTag, strMessage);
        }
    }

    static public void i(String strTag, String strMessage)
    {
        if (DEBUG) {
            Log.i(strTag, strMessage);
            writeTokenLogToSDCard(FILE_NAME, strTag, strMessage);
        }
    }

    static public void w(String strTag, String strMessage)
    {
        if (DEBUG) {
            Log.w(strTag, strMessage);
            writeTokenLogToSDCard(FILE_NAME, strTag, strMessage);
        }
    }

    /**
     * Unlike the two-argument w, this overload writes nothing to the file.
     */
    static public void w(String strTag, String strMessage, Throwable throwable)
    {
        if (DEBUG) {
            Log.w(strTag, strMessage, throwable);
        }
    }

    static public void e(String strTag, String strMessage)
    {
        if (DEBUG) {
            Log.e(strTag, strMessage);
            writeTokenLogToSDCard(FILE_NAME, strTag, strMessage);
        }
    }

    static public void e(String strTag, String strMessage, Throwable throwable)
    {
        if (DEBUG) {
            Log.e(strTag, strMessage, throwable);
        }
    }

    static public String
    getStackTraceString(Throwable tr)
    {
        return Log.getStackTraceString(tr);
    }

    /***
     * 判断是否能使用SDCard
     */
    public static boolean isCanUseSDCard() {
        // Only MEDIA_MOUNTED counts. A read-only mount returns false, so file writes are skipped.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    /***
     * 写日志到SD Card
     *
     * @param fileName
     *            日志文件名
     * @param strTag
     * @param strMessage
     */
    public static void writeTokenLogToSDCard(String fileName, String strTag, String strMessage) {
        FileWriter writer = null;
        BufferedWriter bufferedWriter = null;
        if (isCanUseSDCard()) {
            // Each entry takes three lines. The first holds the timestamp, the second holds, for
            // example, "TAG: DID MSG: ok", and the third is a blank line produced by the trailing
            // "\n" plus newLine().
            String msg = "TAG: " + strTag + " MSG: " + strMessage;
            String logFileName = Environment.getExternalStorageDirectory()
                    .getPath() + File.separator + fileName;
            Date date = new Date();
            // A new formatter is made per call, so SimpleDateFormat is never shared between
            // threads. Locale.US keeps the digits ASCII whatever the device locale.
            SimpleDateFormat dateFmt = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            String str = dateFmt.format(date);
            StringBuffer bufferMessage = new StringBuffer().append(str)
                    .append("\n").append(msg).append("\n");
            File file = new File(logFileName);
            try {
                // The true flag appends to the file instead of truncating it.
                writer = new FileWriter(file, true);
                bufferedWriter = new BufferedWriter(writer);
                bufferedWriter.write(bufferMessage.toString());
                bufferedWriter.newLine();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing the BufferedWriter flushes it and closes the FileWriter, so the
                    // second close is then a no-op. That second close still matters when the
                    // BufferedWriter was never created.
                    if (bufferedWriter != null) {
                        bufferedWriter.close();
                    }
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }
}
