/*
 * A copy listener whose only change is the toast shown after a successful copy.
 */
package app.ui.longclick

import app.webview.StringResources

/**
 * 长按拷贝监听，拷贝成功后使用另一条toast提示
 */

abstract class RichCopyLongClickListener : CopyTextLongClickListener() {
    override fun getToastResId(): Int {
        return StringResources.richCopiedToast
    }
}
