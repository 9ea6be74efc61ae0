package app.compat.platform

/**
 * Base of the platform's throwable helpers: adds a suppressed exception through the JDK's
 * Throwable.addSuppressed when the runtime has it, and does nothing otherwise.
 */
open class BaseThrowableHandler {

    open fun addSuppressed(root: Throwable, throwable: Throwable) {
        addSuppressedMethod?.invoke(root, throwable)
    }

    private companion object {
        val addSuppressedMethod: java.lang.reflect.Method? = try {
            Throwable::class.java.getMethod("addSuppressed", Throwable::class.java)
        } catch (t: Throwable) {
            null
        }
    }
}
