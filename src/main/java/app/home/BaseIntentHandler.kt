/*
 * Base presenter for incoming intents; subclasses override handleIntent, whose default throws.
 */
package app.home

import android.content.Intent
import mvp.BasePresenter

open class BaseIntentHandler : BasePresenter() {

    open fun handleIntent(intent: Intent?) {
        throw NullPointerException()
    }

}
