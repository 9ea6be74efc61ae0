/*
 * A DisplayerObserver with empty callbacks, so subclasses override only the events they need.
 */
package com.alibaba.alimei.framework.displayer

import com.alibaba.alimei.framework.exception.AlimeiSdkException

open class SimpleDisplayerObserver : DisplayerObserver {
    override fun onPreloadSuccess() {}
    override fun onLoadStarted() {}
    override fun onLoadSuccess() {}
    override fun onLoadError(exception: AlimeiSdkException?) {}
    override fun onDataChanged() {}
}
