/*
 * Exposes nullable top, bottom and content views and a refresh call.
 */
package app.contact.callback

import android.view.View

interface ViewContainer {

    fun getTopView(): View?

    fun getBottomView(): View?

    fun refresh()

    fun getContentView(): View?
}
