/*
 * Concrete switch-scope task whose execute just runs the parent's request and returns its result,
 * unless the patch hook claims the call under its own id.
 */
package app.sync

import com.alibaba.alimei.restfulapi.request.data.SwitchScopeKey
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

class SwitchScopeTaskImpl(accountName: String?, key: SwitchScopeKey) : app.sync.SwitchScopeTask(accountName, key) {

    override fun execute(): Boolean {
        val change = `$ipChange`
        return if (AndroidInstantRuntime.support(change, "555304685")) {
            change!!.`ipc$dispatch`("555304685", arrayOf(this)) as Boolean
        } else super.execute()
    }

    companion object {
        private var `$ipChange`: IpChange? = null
    }
}
