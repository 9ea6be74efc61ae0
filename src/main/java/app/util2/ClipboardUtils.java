/*
 * Copies a string to the system clipboard with android.text.ClipboardManager and reports through a
 * boolean whether the call completed.
 */
package app.util2;

import android.content.Context;
import android.text.ClipboardManager;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * @desc  复制文本到粘贴板上
 */
public class ClipboardUtils {
    /**
     * Each method first passes this field and its own string id to AndroidInstantRuntime.support.
     * When that returns true, the arguments are boxed and handed to ipc$dispatch, and the body
     * below is skipped.
     */
    private static transient IpChange $ipChange;

    public static boolean copyToClipboard(Context context, String content) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "890301686")) {
            return ((Boolean) ipChange.ipc$dispatch("890301686", new Object[]{context, content})).booleanValue();
        }
        try {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(content);
            return true;
        } catch (Exception e) {
            // Any exception yields false instead of propagating. This covers a null context, or a
            // null service that makes setText throw.
            return false;
        }
    }
}
