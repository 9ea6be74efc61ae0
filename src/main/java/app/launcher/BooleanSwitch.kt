/*
 * Acts as a feature switch that is fixed off: isFeatureEnabled always returns false.
 */
package app.launcher

import kotlin.jvm.JvmStatic

object BooleanSwitch
{
    @JvmStatic
    fun isFeatureEnabled(): Boolean {
        return false
    }
}
