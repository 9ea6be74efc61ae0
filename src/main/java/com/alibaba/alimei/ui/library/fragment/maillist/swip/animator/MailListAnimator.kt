/*
 * Animates mail list rows as they are added to or removed from a RecyclerView, using
 * BaseItemAnimator's durations and listeners. On removal, a ViewHelperHolder slides only its
 * content child off screen, left or right according to the swipe-direction tag stored on the
 * holder. Other holders run a removal animation on their whole item view with no translation. Add
 * and remove both start with no delay, and the content child is cleared when the base class resets
 * a holder.
 */
package com.alibaba.alimei.ui.library.fragment.maillist.swip.animator

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.alimei.ui.library.ResourceIds
import com.alibaba.mail.base.component.recyclerview.animators.BaseItemAnimator
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder
import util.ViewUtils

class MailListAnimator : BaseItemAnimator() {

    /**
     * Returns the row to zero horizontal offset over the add duration, and AddListener receives
     * the end of the animation.
     */
    override fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        val viewPropertyAnimatorCompat = holder.itemView.animate().apply {
            translationX(0f)
            duration = addDuration
            interpolator = interpolator
            setListener(AddListener(holder))
            startDelay = getAddDelay(holder)
        }
        viewPropertyAnimatorCompat.start()
    }


    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        // Holders without a content child stay in place; only the duration, delay and
        // RemoveListener are applied.
        if (holder !is ViewHelperHolder) {
            holder.itemView.animate().apply {
                duration = removeDuration
                interpolator = interpolator
                setListener(RemoveListener(holder))
                startDelay = getRemoveDelay(holder)
            }.start()
        } else {
            val targetView = getAnimatedView(holder)
            val moveType = holder.getTag(ResourceIds.swipeDirection)
            // The slide distance is the root view's width, so the content moves fully past the
            // edge.
            val viewPropertyAnimatorCompat = targetView.animate()
            // The tag must hold an Int, or the cast fails.
            if (moveType != null) {
                // direction 4 slides the item out to the left, any other to the right
                when (moveType as Int) {
                    4 ->
                        viewPropertyAnimatorCompat
                                .translationX(-holder.itemView.rootView.width.toFloat())
                    else ->
                        viewPropertyAnimatorCompat.translationX(holder.itemView.rootView.width.toFloat())
                }
            } else {
                // With no direction tag, the item leaves to the left, as it does for direction 4.
                viewPropertyAnimatorCompat.translationX(-holder.itemView.rootView.width.toFloat())
            }
            viewPropertyAnimatorCompat.apply {
                duration = removeDuration
                interpolator = interpolator
                setListener(RemoveListener(holder))
                startDelay = getRemoveDelay(holder)
            }.start()
        }
    }

    override fun getAnimatedView(holder: RecyclerView.ViewHolder): View {
        return if (holder is ViewHelperHolder) {
            holder.findView(ResourceIds.itemContent)
        } else {
            holder.itemView
        }
    }

    /**
     * Only ViewHelperHolder rows have a content child to clear; other holders return after the
     * base reset.
     */
    override fun resetAnimatedView(viewHolder: RecyclerView.ViewHolder) {
        super.resetAnimatedView(viewHolder)
        val targetView = if (viewHolder is ViewHelperHolder) {
            viewHolder.findView<View>(ResourceIds.itemContent)
        } else {
            return
        }
        ViewUtils.clear(targetView)
    }

    /**
     * With zero delays, every add and remove animation starts at once.
     */
    override fun getAddDelay(holder: RecyclerView.ViewHolder) = 0L

    override fun getRemoveDelay(holder: RecyclerView.ViewHolder) = 0L

    override fun prepareAnimation(holder: RecyclerView.ViewHolder) {
        holder.itemView.translationX = 0f
    }

}
