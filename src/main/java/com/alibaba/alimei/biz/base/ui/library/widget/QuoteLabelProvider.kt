/*
 * Implements TitleBarWebView.TitleBarListener by reading the show-quote and hide-quote labels from
 * string resources through ArtifactRegistry's context. Every other callback has an empty body, so
 * an open subclass overrides only the events it needs.
 */
package com.alibaba.alimei.biz.base.ui.library.widget

import app.context2.ArtifactRegistry
import app.webview.StringResources

open class QuoteLabelProvider : TitleBarWebView.TitleBarListener {
    /**
     * The string is looked up on each call rather than stored, so it follows the context's current
     * resources.
     */
    override fun getShowQuoteText2(): String =
        ArtifactRegistry.getContext().getString(StringResources.alm_show_quote)

    override fun getHideQuoteText2(): String =
        ArtifactRegistry.getContext().getString(StringResources.alm_hide_quote)

    override fun onNebulaHybridClick2(url: String?) {
    }

    override fun onGlobalScale2(scale: Float) {
    }

    override fun onFinish(b: Boolean) {
    }

    override fun onJsCallback(callbackId: String?, params: String?) {
    }

    override fun onJsNativeCall(event: String?, params: String?) {
    }

    override fun onContactClick2(email: String?, name: String?) {
    }

    override fun onImageClick2(index: String?, images: MutableList<String?>?) {
    }
}
