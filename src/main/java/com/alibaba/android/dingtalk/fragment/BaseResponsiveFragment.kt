/*
 * Extends lifecycle relaying with responsive-layout relaying. Configuration changes pass through a
 * LayoutWidthTracker created in onCreate, and layout notifications arriving through
 * PageLayoutListener are forwarded to the inherited delegates list.
 */
package com.alibaba.android.dingtalk.fragment

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import app.layout.LayoutWidthTracker
import app.lifecycle.PageLayoutListener

open class BaseResponsiveFragment : BaseLifecycleFragment(), PageLayoutListener {

    /**
     * Stays null until onCreate runs, so a configuration change before then skips both tracker
     * calls and only reaches the superclass.
     */
    private var responsiveHelper: LayoutWidthTracker? = null

    private fun dispatchResponsiveLayout(configuration: Configuration?, layout: Int, changed: Boolean) {
        for (delegate in delegates) {
            delegate.onResponsiveLayout(configuration, layout, changed)
        }
    }

    // The tracker sees the configuration both before and after the fragment handles it
    override fun onConfigurationChanged(newConfig: Configuration) {
        responsiveHelper?.trackConfigurationChange(newConfig)
        super.onConfigurationChanged(newConfig)
        responsiveHelper?.dispatchResponsiveLayout(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        responsiveHelper = LayoutWidthTracker(this)
    }

    /**
     * Returns null while the fragment is not attached to an activity.
     */
    override fun getPageActivity(): Activity? {
        return activity
    }

    /**
     * Forwards each layout notification unchanged to every registered delegate, in list order.
     */
    override fun onResponsiveLayout(configuration: Configuration?, layout: Int, changed: Boolean) {
        dispatchResponsiveLayout(configuration, layout, changed)
    }

}
