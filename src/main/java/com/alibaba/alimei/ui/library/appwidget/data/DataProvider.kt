package com.alibaba.alimei.ui.library.appwidget.data

/**
 * The data behind a home-screen widget; refresh reloads it and redraws the widget when it is in.
 */
interface DataProvider {
    fun refresh()
}
