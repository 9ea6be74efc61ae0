/*
 * Runs one float animation at a time on a decelerating curve and reports each value, plus the
 * start, end and cancel moments, to the caller's lambdas. Starting a new run cancels the previous
 * one.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.view.animation.DecelerateInterpolator

/**
 * 通用的 ValueAnimator 封装，用于动画滚动。
 */
class ValueAnimator {

    private var animator: android.animation.ValueAnimator? = null

    fun startAnimation(
        fromValue: Float,
        toValue: Float,
        duration: Long = 300L,
        onStart: () -> Unit = {},
        onUpdate: (value: Float) -> Unit,
        onEnd: () -> Unit = {},
        onCancel: () -> Unit = {}
    ) {
        // If an earlier run is still going, cancelling it fires that run's onCancel before the new
        // run starts.
        animator?.cancel()

        animator = android.animation.ValueAnimator.ofFloat(fromValue, toValue).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            addUpdateListener { value ->
                onUpdate(value.animatedValue as Float)
            }
            addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationStart(animation: android.animation.Animator) = onStart()
                override fun onAnimationEnd(animation: android.animation.Animator) = onEnd()
                override fun onAnimationCancel(animation: android.animation.Animator) = onCancel()
                override fun onAnimationRepeat(animation: android.animation.Animator) {}
            })
        }.also { it.start() }
    }

    /**
     * Returns false until the first startAnimation call has created an animator.
     */
    fun isRunning() = animator?.isStarted ?: false

    fun cancel() {
        animator?.cancel()
    }
}
