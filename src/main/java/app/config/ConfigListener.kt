/*
 * Callback for a configuration change, giving the changed key and its new string value.
 */
package app.config

import com.alibaba.alimei.baseconfiglibrary.constant.ConfigKey

interface ConfigListener {

    fun onConfigChanged(param: ConfigKey, value: String)
}
