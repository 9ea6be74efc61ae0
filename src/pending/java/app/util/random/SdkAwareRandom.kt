package app.util.random

import app.compat.suppress.SuppressingThrowableHandler
import kotlin.jvm.JvmField
import kotlin.random.Random
import random.ThreadLocalRandomSource

/**
 * Uses [ThreadLocalRandomSource] when the SDK level is unknown or at least 34.
 */
open class SdkAwareRandom : SuppressingThrowableHandler() {

    /**
     * A Kotlin object is set up on first access, so the reflective read happens once and its
     * result is reused.
     */
    private object SdkVersionHolder {
        /** `Build.VERSION.SDK_INT` read via reflection, or null when unavailable. */
        @JvmField
        val sdkInt: Int? = readSdkInt()

        /**
         * A failure to load the class or read the field gives null. A value that is not an Int or
         * is not positive also gives null, so code running without the Android Build class gets
         * null.
         */
        private fun readSdkInt(): Int? {
            val type = runCatching { Class.forName("android.os.Build\$VERSION") }.getOrNull()
            val field = type?.runCatching { getField("SDK_INT").get(null) }?.getOrNull()
            val value = (field as? Int)
            return if (value != null && value > 0) value else null
        }
    }

    private fun isSdkAtLeast(level: Int): Boolean {
        val version = SdkVersionHolder.sdkInt
        // An unknown level counts as new enough. With sdkInt null, isSdkAtLeast(34) is true, and
        // with 33 it is false.
        return version == null || version >= level
    }

    /**
     * A new ThreadLocalRandomSource is made on every call.
     */
    override fun defaultRandom(): Random = if (isSdkAtLeast(34)) ThreadLocalRandomSource() else super.defaultRandom()
}
