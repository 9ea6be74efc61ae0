/*
 * Builds Material snackbars after checking the view and text for null, and also from string
 * resources.
 */
package app.ui.snackbar

import android.view.View
import com.alibaba.mail.base.BaseComponent
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import app.log4.Logger2

object SnackbarUtils {

    @JvmStatic
    fun makeSnackbar(targetView: View?, text: CharSequence?, duration: Int): Snackbar? {
        if (null == targetView) {
            return null
        }
        if (null == text) {
            return null
        }
        // Null for the view or text returns null before make is reached, so callers must handle a
        // null snackbar.
        val snackbar = Snackbar.make(targetView, text, duration)

        try {
            // 干掉字段 accessibilityManager
            val field = BaseTransientBottomBar::class.java.getDeclaredField("accessibilityManager")
            field.isAccessible = true
            field[snackbar] = null
        } catch (e: Throwable) {
            Logger2.errorWithThrowable("SnackbarUtils", e)
        }
        return snackbar
    }

    @JvmStatic
    fun makeSnackbarFromRes(rootView: View?, resid: Int, duration: Int): Snackbar? {
        // The resource is resolved with BaseComponent's global context, not the view's context.
        return makeSnackbar(rootView, BaseComponent.getContext().getString(resid), duration)
    }
}
