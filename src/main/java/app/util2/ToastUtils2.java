/*
 * Shows long or short toasts from a string resource id or from text. Each method first may hide
 * the soft keyboard, then asks SdkInitializer to show the toast. If either step throws, the error
 * is logged and a platform Toast on the application context is shown instead, and any failure of
 * that is swallowed. Long and short variants differ only in the fallback Toast's duration, since
 * the SdkInitializer calls take no duration.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log4.Logger2;
import sdk.SdkInitializer;

public class ToastUtils2 {
    /**
     * Each method first checks this field with AndroidInstantRuntime.support and its own id. On
     * true the call goes to ipc$dispatch and returns at once.
     */
    private static transient IpChange $ipChange;

    public static void showLongToast(Context context, int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2099994631")) {
            ipChange.ipc$dispatch("2099994631", new Object[]{context, new Integer(i)});
            return;
        }
        try {
            hideKeyboardForNumericInput(context);
            SdkInitializer.showResToast(i);
        } catch (Throwable th) {
            Logger2.errorWithThrowable("ToastUtils", th);
            try {
                // With a null context this throws, and the inner catch swallows it, so nothing is
                // shown and nothing propagates.
                Toast.makeText(context.getApplicationContext(), i, Toast.LENGTH_LONG).show();
            } catch (Throwable unused) {
            }
        }
    }

    public static void showLongToast(Context context, String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-545692346")) {
            ipChange.ipc$dispatch("-545692346", new Object[]{context, str});
            return;
        }
        try {
            hideKeyboardForNumericInput(context);
            SdkInitializer.showTextToast(str);
        } catch (Throwable th) {
            Logger2.errorWithThrowable("ToastUtils", th);
            try {
                Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_LONG).show();
            } catch (Throwable unused) {
            }
        }
    }

    public static void showShortToast(Context context, int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-353582397")) {
            ipChange.ipc$dispatch("-353582397", new Object[]{context, new Integer(i)});
            return;
        }
        try {
            hideKeyboardForNumericInput(context);
            SdkInitializer.showResToast(i);
        } catch (Throwable th) {
            Logger2.errorWithThrowable("ToastUtils", th);
            try {
                Toast.makeText(context.getApplicationContext(), i, Toast.LENGTH_SHORT).show();
            } catch (Throwable unused) {
            }
        }
    }

    public static void showShortToast(Context context, String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1081454070")) {
            ipChange.ipc$dispatch("-1081454070", new Object[]{context, str});
            return;
        }
        try {
            hideKeyboardForNumericInput(context);
            SdkInitializer.showTextToast(str);
        } catch (Throwable th) {
            Logger2.errorWithThrowable("ToastUtils", th);
            try {
                Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_SHORT).show();
            } catch (Throwable unused) {
            }
        }
    }

    private static void hideKeyboardForNumericInput(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1733271971")) {
            ipChange.ipc$dispatch("-1733271971", new Object[]{context});
        } else if (BrandUtils.isHuaweiFamily() && (context instanceof Activity)) {
            // findFocus returns the focused view in the window, or null when nothing has focus.
            // The instanceof check below rejects null.
            View findFocus = ((Activity) context).getWindow().getDecorView().findFocus();
            // Input type 129 is a text password field.
            if ((findFocus instanceof EditText) && ((EditText) findFocus).getInputType() == 129) {
                // The keyboard is hidden before SdkInitializer is called, on both the long and
                // short paths.
                KeyboardUtils.hideSoftInput(findFocus);
            }
        }
    }
}
