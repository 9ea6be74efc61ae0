/*
 * Supplies the fixed list of release-note pages as H5PageItem entries, each with a title, a
 * subtitle and a page URL. The entries getter builds a fresh list of eight items on every read,
 * ordered from the newest version down. When AndroidInstantRuntime supports $ipChange for its key,
 * the getter returns the dispatched result instead.
 */
package app.feature

import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import app.page.H5PageItem

object ReleaseNotes : ReleaseNotesBase() {
    @Transient
    private var `$ipChange`: IpChange? = null
    /**
     * Because each read builds a new list, results from separate reads never share state.
     */
    val entries: List<H5PageItem>
        get() {
            val change = `$ipChange`
            // The dispatched value is cast to List<H5PageItem>, and a value that is not a List
            // throws ClassCastException here.
            return if (AndroidInstantRuntime.support(change, "-938977424")) change!!.`ipc$dispatch`(
                "-938977424",
                arrayOf<Any>(this)
            ) as List<H5PageItem> else {
                // A new release goes in as the first add call, which keeps the descending version
                // order.
                val items: MutableList<H5PageItem> = ArrayList()
                items.add(
                    H5PageItem(
                        mainTitle = "示例应用4.1.7主要更新", subTitle = "2023-04-23",
                        url = "https://docs.example/release-notes/4.1.7"
                    )
                )
                items.add(
                    H5PageItem(
                        mainTitle = "示例应用4.1.6主要更新", subTitle = "2023-02-12",
                        url = "https://docs.example/release-notes/4.1.6"
                    )
                )
                items.add(
                    H5PageItem(
                        mainTitle = "示例应用4.1.5主要更新", subTitle = "2022-12-08",
                        url = "https://docs.example/release-notes/4.1.5"
                    )
                )
                items.add(
                    H5PageItem(
                        mainTitle = "示例应用4.1.3主要更新", subTitle = "2022-10-28",
                        url = "https://docs.example/release-notes/4.1.3"
                    )
                )
                items.add(
                    H5PageItem(
                        mainTitle = "示例应用4.1.1主要更新", subTitle = "2022-08-29",
                        url = "https://docs.example/release-notes/4.1.1"
                    )
                )
                items.add(
                    H5PageItem(
                        mainTitle = "示例应用4.1.0主要更新", subTitle = "2022-07-07",
                        url = "https://docs.example/release-notes/4.1.0"
                    )
                )
                items.add(
                    H5PageItem(
                        mainTitle = "示例应用4.0.5主要更新", subTitle = "2022-06-16",
                        url = "https://docs.example/release-notes/4.0.5"
                    )
                )
                items.add(
                    H5PageItem(
                        mainTitle = "示例应用4.0.4主要更新", subTitle = "2022-05-16",
                        url = "https://docs.example/release-notes/4.0.4"
                    )
                )
                // Exposed through the List type, so callers see it as read-only through this
                // property.
                items
            }
        }
}
