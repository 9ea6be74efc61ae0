package app.feature

/**
 * Base of the settings presenters: the screen calls attach when it starts showing data and detach
 * when it goes away.
 */
open class ResultCallback {
    open fun attach() {
    }

    open fun detach() {
    }
}
