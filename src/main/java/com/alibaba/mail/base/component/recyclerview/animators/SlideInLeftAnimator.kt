package com.alibaba.mail.base.component.recyclerview.animators

import androidx.recyclerview.widget.RecyclerView

/**
 * SlideInLeftAnimator to slide from LEFT
 */
public open class SlideInLeftAnimator : BaseItemAnimator() {

    /**
     * Moving by the root view's width, not the item's, puts the item fully off the left edge even
     * when the item is narrower than the screen.
     */
    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        val animation = holder.itemView.animate()
        animation.translationX((-holder.itemView.rootView.width).toFloat())
                .setDuration(removeDuration)
                .setInterpolator(animation.interpolator)
                .setListener(RemoveListener(holder))
                .setStartDelay(getRemoveDelay(holder))
                .start()
    }

    /**
     * The add animation starts from here, so this offset must be set before the add animation, or the
     * item shows in place before sliding.
     */
    override fun prepareAnimation(holder: RecyclerView.ViewHolder) {
        holder.itemView.translationX = (-holder.itemView.rootView.width).toFloat()
    }

    override fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        val animation = holder.itemView.animate()
        animation.translationX(0f)
                .setDuration(addDuration)
                .setInterpolator(animation.interpolator)
                .setListener(AddListener(holder))
                .setStartDelay(getAddDelay(holder))
                .start()
    }

}
