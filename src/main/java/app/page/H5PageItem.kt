package app.page

/**
 * A web page entry of a list (title, subtitle) that opens its url.
 */
data class H5PageItem(val mainTitle: String, val subTitle: String, val url: String)
