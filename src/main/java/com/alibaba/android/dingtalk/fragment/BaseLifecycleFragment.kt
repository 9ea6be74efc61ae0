/*
 * Relays each fragment lifecycle callback to a list of LifecycleListener delegates. Every override
 * runs the Fragment superclass version first, then a private loop that calls the matching listener
 * method on each delegate in list order. Delegates are dropped once onDestroy has been relayed.
 */
package com.alibaba.android.dingtalk.fragment

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.lifecycle.LifecycleListener

open class BaseLifecycleFragment : Fragment() {

    /**
     * Callers and subclasses register listeners by adding to this list directly. Insertion order
     * is notification order, and a listener added twice is notified twice. Adding or removing
     * entries from inside a callback while a loop is iterating makes that loop fail.
     */
    val delegates = mutableListOf<LifecycleListener>()

    private fun dispatchActivityCreated(savedInstanceState: Bundle?) {
        for (delegate in delegates) {
            delegate.onPostCreate(savedInstanceState)
        }
    }

    private fun dispatchAttach(context: Context) {
        for (delegate in delegates) {
            delegate.onAttachBaseContext(context)
        }
    }

    private fun dispatchCreate(savedInstanceState: Bundle?) {
        for (delegate in delegates) {
            delegate.onCreate(savedInstanceState)
        }
    }

    private fun dispatchDestroy() {
        for (delegate in delegates) {
            delegate.onDestroy()
        }
    }

    private fun dispatchPause() {
        for (delegate in delegates) {
            delegate.onPause()
        }
    }

    private fun dispatchRestoreInstanceState(savedInstanceState: Bundle?) {
        for (delegate in delegates) {
            delegate.onRestoreInstanceState(savedInstanceState)
        }
    }

    private fun dispatchResume() {
        for (delegate in delegates) {
            delegate.onResume()
        }
    }

    private fun dispatchSaveInstanceState(outState: Bundle) {
        for (delegate in delegates) {
            delegate.onSaveInstanceState(outState)
        }
    }

    private fun dispatchStart() {
        for (delegate in delegates) {
            delegate.onStart()
        }
    }

    private fun dispatchStop() {
        for (delegate in delegates) {
            delegate.onStop()
        }
    }

    /**
     * The activity-created step reaches listeners as onPostCreate, with the same possibly-null
     * bundle.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dispatchActivityCreated(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        dispatchAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dispatchCreate(savedInstanceState)
    }

    /**
     * Clearing happens after the destroy dispatch so every delegate still receives onDestroy.
     * After that, later callbacks reach no one until delegates are added again.
     */
    override fun onDestroy() {
        super.onDestroy()
        dispatchDestroy()
        removeAllDelegates()
    }

    override fun onPause() {
        super.onPause()
        dispatchPause()
    }

    override fun onResume() {
        super.onResume()
        dispatchResume()
    }

    /**
     * Delegates write into the same bundle after the superclass has filled it, so their keys must
     * not clash with the fragment's own.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        dispatchSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        dispatchStart()
    }

    override fun onStop() {
        super.onStop()
        dispatchStop()
    }

    /**
     * View-state restoration reaches listeners as onRestoreInstanceState, with a null bundle when
     * nothing was saved.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        dispatchRestoreInstanceState(savedInstanceState)
    }

    private fun removeAllDelegates() {
        delegates.removeAll { true }
    }
}
