/*
 * Hooks that an item animator calls for RecyclerView holders being added or removed: a start step
 * prepares each holder, then an animate call reports through the listener.
 */
package app.animation

import android.animation.Animator
import androidx.recyclerview.widget.RecyclerView

interface ItemAnimatorCallback {
    fun onAddStarting(holder: RecyclerView.ViewHolder)

    fun animateAdd(holder: RecyclerView.ViewHolder, listener: Animator.AnimatorListener)

    fun onRemoveStarting(holder: RecyclerView.ViewHolder)

    fun animateRemove(holder: RecyclerView.ViewHolder, listener: Animator.AnimatorListener)
}
