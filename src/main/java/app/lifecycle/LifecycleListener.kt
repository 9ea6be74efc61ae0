/*
 * Declares activity-style lifecycle callbacks with default bodies, so an implementer overrides
 * only the ones it needs. These cover creation, start, resume, pause, stop, destroy, state save
 * and restore, new intents, results, base-context attach and responsive layout changes. Every
 * default body reads the shared companion hook and checks it with AndroidInstantRuntime.support
 * against that method's fixed id string. When the check passes, it forwards the receiver and all
 * arguments in order through ipc$dispatch; otherwise it returns without effect.
 */
package app.lifecycle

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

interface LifecycleListener {

    fun onNewIntent(intent: Intent?) {
        val change: IpChange? = `$ipChange`
        if (AndroidInstantRuntime.support(change, "844773217")) {
            // Arguments are packed into an array led by this, in declaration order, so the
            // dispatcher sees the same values the caller passed.
            change!!.`ipc$dispatch`("844773217", arrayOf(this, intent))
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val change: IpChange? = `$ipChange`
        if (AndroidInstantRuntime.support(change, "-1880567259")) {
            change!!.`ipc$dispatch`("-1880567259", arrayOf(this, requestCode, resultCode, data))
        }
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        val change: IpChange? = `$ipChange`
        if (AndroidInstantRuntime.support(change, "370161674")) {
            change!!.`ipc$dispatch`("370161674", arrayOf(this, savedInstanceState))
        }
    }

    fun onAttachBaseContext(base: Context?) {
        val change: IpChange? = `$ipChange`
        if (AndroidInstantRuntime.support(change, "-1772067545")) {
            change!!.`ipc$dispatch`("-1772067545", arrayOf(this, base))
        }
    }

    fun onPostCreate(savedInstanceState: Bundle?) {
        val change: IpChange? = `$ipChange`
        if (AndroidInstantRuntime.support(change, "280235027")) {
            change!!.`ipc$dispatch`("280235027", arrayOf(this, savedInstanceState))
        }
    }

    fun onCreate(savedInstanceState: Bundle?) {
        val change: IpChange? = `$ipChange`
        if (AndroidInstantRuntime.support(change, "372493020")) {
            change!!.`ipc$dispatch`("372493020", arrayOf(this, savedInstanceState))
        }
    }

    /**
     * Callbacks without parameters forward an array holding only this.
     */
    fun onDestroy() {
        val change: IpChange? = `$ipChange`
        if (AndroidInstantRuntime.support(change, "1269177794")) {
            change!!.`ipc$dispatch`("1269177794", arrayOf(this))
        }
    }

    fun onPause() {
        val change: IpChange? = `$ipChange`
        if (AndroidInstantRuntime.support(change, "-1721145538")) {
            change!!.`ipc$dispatch`("-1721145538", arrayOf(this))
        }
    }

    /**
     * Forwards the configuration, the new width in dp and the responsive flag together; the
     * default body does nothing else with them.
     */
    fun onResponsiveLayout(config: Configuration?, newScreenWidthDp: Int, responsive: Boolean) {
        val change: IpChange? = `$ipChange`
        if (AndroidInstantRuntime.support(change, "-534289433")) {
            change!!.`ipc$dispatch`("-534289433", arrayOf(this, config, newScreenWidthDp, responsive))
        }
    }

    fun onResume() {
        val change: IpChange? = `$ipChange`
        if (AndroidInstantRuntime.support(change, "-570677335")) {
            change!!.`ipc$dispatch`("-570677335", arrayOf(this))
        }
    }

    fun onSaveInstanceState(outState: Bundle?) {
        val change: IpChange? = `$ipChange`
        if (AndroidInstantRuntime.support(change, "1969052973")) {
            change!!.`ipc$dispatch`("1969052973", arrayOf(this, outState))
        }
    }

    fun onStart() {
        val change: IpChange? = `$ipChange`
        if (AndroidInstantRuntime.support(change, "317450154")) {
            change!!.`ipc$dispatch`("317450154", arrayOf(this))
        }
    }

    fun onStop() {
        val change: IpChange? = `$ipChange`
        if (AndroidInstantRuntime.support(change, "607182206")) {
            change!!.`ipc$dispatch`("607182206", arrayOf(this))
        }
    }

    companion object {
        /**
         * Shared by every default method here; each reads it once into a local before the support
         * check, so the check and the dispatch use the same value.
         */
        private var `$ipChange`: IpChange? = null
    }
}
