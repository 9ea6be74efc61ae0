package com.alibaba.alimei.ui.library.appwidget.data

/**
 * The kinds of widget data that DataProviderRegistry hands out.
 */
enum class DataProviderType {
    MailList
}
