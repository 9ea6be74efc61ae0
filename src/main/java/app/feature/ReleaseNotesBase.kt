/*
 * Empty open base for ReleaseNotes, extending ResultCallback and adding no public members.
 */
package app.feature

import com.android.alibaba.ip.runtime.IpChange

public open class ReleaseNotesBase : ResultCallback() {
    companion object {
        @Transient
        private var `$ipChange`: IpChange? = null
    }
}
