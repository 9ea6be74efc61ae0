/*
 * Reaches private members of ItemTouchHelper by reflection to end a recover animation and drop its
 * cleanup entry, to find the swiped ViewHolder for a touch event, and to swap the helper's item
 * touch listener. Each method first forwards to $ipChange when AndroidInstantRuntime supports its
 * key. Only findSwipedViewHolder catches failures, while the other two let reflection errors such
 * as a missing member propagate to the caller.
 */
package app.touch

import android.view.MotionEvent
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.log4.Logger2
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

object ItemTouchUtils {
    @Transient
    private var `$ipChange`: IpChange? = null

    /**
     * Ends the recover animation of the ViewHolder and removes its item view
     * from the helper's pending cleanup list.
     */
    @JvmStatic
    fun removeFromPendingCleanup(viewHolder: RecyclerView.ViewHolder, touchHelper: ItemTouchHelper) {
        val change = `$ipChange`
        if (AndroidInstantRuntime.support(change, "-700400861")) {
            change!!.`ipc$dispatch`("-700400861", arrayOf<Any>(viewHolder, touchHelper))
        } else {
            val endRecover =
                ItemTouchHelper::class.java.getDeclaredMethod(
                    "endRecoverAnimation",
                    RecyclerView.ViewHolder::class.java,
                    Boolean::class.javaPrimitiveType
                )
            endRecover.setAccessible(true)
            endRecover.invoke(touchHelper, viewHolder, true)
            val mPendingCleanup =
                ItemTouchHelper::class.java.getDeclaredField("mPendingCleanup")
            mPendingCleanup.setAccessible(true)
            val pendingCleanups =
                mPendingCleanup[touchHelper] as MutableList<*>
            // remove matches the item view by equality, and if it is absent the list is left
            // unchanged.
            pendingCleanups.remove(viewHolder.itemView)
        }
    }

    @JvmStatic
    fun findSwipedViewHolder(
        itemTouchHelper: ItemTouchHelper,
        event: MotionEvent
    ): RecyclerView.ViewHolder? {
        val change = `$ipChange`
        return if (AndroidInstantRuntime.support(
                change,
                "774464647"
            )
        ) change!!.`ipc$dispatch`(
            "774464647",
            arrayOf<Any>(itemTouchHelper, event)
        ) as RecyclerView.ViewHolder? else try {
            val findSwipedView =
                ItemTouchHelper::class.java.getDeclaredMethod(
                    "findSwipedView",
                    MotionEvent::class.java
                )
            findSwipedView.setAccessible(true)
            // A null result is passed through as is, so callers cannot tell a miss from a logged
            // failure.
            findSwipedView.invoke(itemTouchHelper, event) as RecyclerView.ViewHolder?
        } catch (e: Throwable) {
            Logger2.errorWithThrowable("ItemTouchUtils", e)
            null
        }
    }

    @JvmStatic
    fun replaceItemTouchListener(
        itemTouchHelper: ItemTouchHelper,
        itemTouchListener: RecyclerView.OnItemTouchListener
    ): RecyclerView.OnItemTouchListener {
        val change = `$ipChange`
        return if (AndroidInstantRuntime.support(
                change,
                "-73689956"
            )
        ) change!!.`ipc$dispatch`(
            "-73689956",
            arrayOf<Any>(itemTouchHelper, itemTouchListener)
        ) as RecyclerView.OnItemTouchListener else {
            val f =
                ItemTouchHelper::class.java.getDeclaredField("mOnItemTouchListener")
            f.setAccessible(true)
            // Read before the write, so the returned value is the listener that was in place
            // before this call.
            val original = f[itemTouchHelper]
            f[itemTouchHelper] = itemTouchListener
            // Only the helper's field changes: nothing is registered or unregistered with a
            // RecyclerView here, and a null previous value fails this cast.
            original as RecyclerView.OnItemTouchListener
        }
    }
}
