package app.calendar

/**
 * Callback of the calendar views' asynchronous loads (weather icons, a chip's data): results
 * arrive in onResult, which does nothing unless overridden.
 */
interface Callback2<T> {
    fun onResult(vararg params: T) {}
}
