/*
 * Base long-click listeners copy a subclass-supplied text to the clipboard and then show a toast.
 * The toast's string resource can be overridden.
 */
package app.ui.longclick

import android.text.TextUtils
import android.view.View
import app.account4.AlimeiSdkProxy
import app.webview.StringResources
import app.util2.ClipboardUtils
import app.util2.ToastUtils2

/**
 * 长按后拷贝监听
 */
abstract class CopyTextLongClickListener : View.OnLongClickListener {
    /**
     * @return 需要拷贝到剪贴板的文本
     */
    abstract fun getCopyText(): CharSequence?

    /**
     * 拷贝成功后，toast所提示的文字
     * 重载这个函数可以在拷贝不同的内容的时候，提供不同的toast提示
     */
    protected open fun getToastResId(): Int {
        return StringResources.copiedToast
    }

    override fun onLongClick(view: View?): Boolean {
        val copyText = getCopyText()
        // Null or empty text returns false, so the long click is not consumed and nothing is
        // copied or toasted.
        if (TextUtils.isEmpty(copyText)) {
            return false
        }
        val label = copyText?.toString()
        // Both the clipboard and the toast use the SDK proxy's context, not the clicked view's
        // context.
        ClipboardUtils.copyToClipboard(AlimeiSdkProxy.getContext(), label)
        ToastUtils2.showShortToast(AlimeiSdkProxy.getContext(), getToastResId())
        return true
    }
}
