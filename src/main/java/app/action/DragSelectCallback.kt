/*
 * Drag-selection hooks for a RecyclerView: an enable check, per-holder touch interception, and
 * per-position selection dispatch with an optional Boolean callback.
 */
package app.action

import android.view.MotionEvent
import androidx.core.util.Consumer
import androidx.recyclerview.widget.RecyclerView

interface DragSelectCallback {
    fun dispatchSelection(position: Int, select: Any?, callback: Consumer<Boolean>?)
    fun isDragEnabled():Boolean
    fun interceptTouchEvent(holder: RecyclerView.ViewHolder?, event: MotionEvent):Boolean
}
