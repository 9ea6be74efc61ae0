/*
 * Open view contract with defaults: null lifecycle owner, page 0, and empty resume and pause
 * hooks.
 */
package app.home

import androidx.lifecycle.LifecycleOwner
import mvp.BaseDetailPresenter

open class HomeView : BaseDetailPresenter<BaseIntentHandler>() {

    open val lifecycleOwner: LifecycleOwner?
        get() = null

    open val currentPage: Int
        get() = 0

    open fun onResume() {
    }

    open fun onPause() {
    }

}
