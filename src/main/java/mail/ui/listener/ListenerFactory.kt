/*
 * Hands out one SnippetListener and one ConfigListener per integer type, created lazily on first
 * request and returned from a map on later calls. Several types can map to the same class, but
 * each type still gets its own instance. For example, 1001 and 1002 each get a separate
 * HomeMailNavigatorB. Unknown types are also cached under their own key.
 */
package mail.ui.listener

import app.home2.ClosedDrawerStrategy
import app.home2.DrawerWidthStrategy
import app.home2.HomeMailNavigator
import app.home2.HomeMailNavigatorB
import app.home2.MailNavigationCallback
import app.home2.MainDrawerListener
import app.home2.PanelCloseController
import app.home2.PanelOpenController

/**
 * Listener factory; creates listeners by type and caches them.
 *
 * 【中文注释】监听器工厂类：按类型创建并缓存监听器
 */
object ListenerFactory {

    /**
     * Snippet listeners cached by type.
     */
    private val snippetListeners: HashMap<Int, SnippetListener> = HashMap()

    /**
     * Config listeners cached by type.
     */
    private val configListeners: HashMap<Int, ConfigListener> = HashMap()

    /**
     * Get snippet listener.
     *
     * @param type Listener type.
     */
    @JvmStatic
    fun getSnippetListener(type: Int): SnippetListener {
        // A cached instance is returned as is, so state kept in a listener persists across callers
        // of the same type.
        val listener: SnippetListener? = snippetListeners[type]
        if (listener != null) {
            return listener
        }
        // Snippet types: 900 and any unknown value get MailNavigationCallback, 1001 or 1002 get
        // HomeMailNavigatorB, and 1000 gets HomeMailNavigator.
        val newListener: SnippetListener = when (type) {
            900 -> {
                MailNavigationCallback()
            }
            1001,
            1002,
            -> {
                HomeMailNavigatorB()
            }
            1000 -> {
                HomeMailNavigator()
            }
            else -> {
                MailNavigationCallback()
            }
        }
        // Stored before returning, so the next call with this type skips creation.
        snippetListeners[type] = newListener
        return newListener
    }

    /**
     * Get config listener.
     *
     * @param type Listener type.
     */
    @JvmStatic
    fun getConfigListener(type: Int): ConfigListener {
        val listener: ConfigListener? = configListeners[type]
        if (listener != null) {
            return listener
        }
        // Config types: 1001 or 1002 get DrawerWidthStrategy, 1011 or 1012 get MainDrawerListener,
        // 1010 gets PanelOpenController, and 1000 gets PanelCloseController.
        val newListener: ConfigListener = when (type) {
            900 -> {
                ClosedDrawerStrategy()
            }
            1001,
            1002,
            -> {
                DrawerWidthStrategy()
            }
            1011,
            1012,
            -> {
                MainDrawerListener()
            }
            1010 -> {
                PanelOpenController()
            }
            1000 -> {
                PanelCloseController()
            }
            else -> {
                // Unknown types get ClosedDrawerStrategy, as 900 (a phone: no tab column) does.
                ClosedDrawerStrategy()
            }
        }
        configListeners[type] = newListener

        return newListener
    }
}
