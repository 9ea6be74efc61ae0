/*
 * Empty cut, copy and paste handlers for the view's context-menu callback; the class is open so it
 * can be subclassed.
 */
package app.resource

import com.alibaba.mail.base.component.CaptureEventAutoCompleteView

open class NoOpAutoCompleteListener : CaptureEventAutoCompleteView.ContextMenuCallback {
	override fun onCut() {}
	override fun onCopy() {}
	override fun onPaste() {}
}
