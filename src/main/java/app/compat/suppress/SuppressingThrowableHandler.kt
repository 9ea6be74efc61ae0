/*
 * Attaches one throwable to another as suppressed. It uses the platform Throwable.addSuppressed
 * when the SDK level read by reflection is KITKAT or higher, and otherwise falls back to the base
 * handler.
 */
package app.compat.suppress

import android.os.Build
import app.compat.platform.BaseThrowableHandler

open class SuppressingThrowableHandler : BaseThrowableHandler() {
    override fun addSuppressed(root: Throwable, throwable: Throwable) {
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            root.addSuppressed(throwable)
        } else {
            super.addSuppressed(root, throwable)
        }
    }

    private fun isSdkAtLeast(api: Int): Boolean {
        // An unknown level (null) counts as new enough, so off Android the platform call is used.
        return SdkVersionHolder.sdkVersion == null || SdkVersionHolder.sdkVersion >= api
    }

    // SDK level read by reflection; null when not on Android or not positive
    private object SdkVersionHolder {
        @JvmField
        val sdkVersion: Int? = try {
            val obj = Class.forName("android.os.Build\$VERSION").getField("SDK_INT")[null]
            if (obj is Int) obj else null
        } catch (t: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
