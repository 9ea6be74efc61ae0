/*
 * Stores one string switch value per account and SwitchScopeKey pair. Each pair gets its own
 * private SharedPreferences file, and inside it the key's value names the entry; getPrefs obtains
 * the Context from MailFacade.getContext().
 */
package app.util6

import android.content.Context
import android.content.SharedPreferences
import com.alibaba.alimei.restfulapi.request.data.SwitchScopeKey
import app.account4.MailFacade

object SwitchConfigPrefs {

    @JvmStatic
    fun getPrefs(accountName: String?, key: SwitchScopeKey): SharedPreferences {
        val context = MailFacade.getContext()
        val prefsFileName = getPrefsFileName(accountName, key)
        return context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getPrefsFileName(accountName: String?, key: SwitchScopeKey): String {
        return """${accountName}_${key.value}_mail_switch_config"""
    }

    @JvmStatic
    fun getSwitchValue(accountName: String?, key: SwitchScopeKey): String? {
        // An unset entry returns the empty string, so callers see empty rather than null for a
        // missing switch.
        return getPrefs(
            accountName,
            key
        ).getString(key.value, "")
    }

    @JvmStatic
    fun setSwitchValue(accountName: String?, key: SwitchScopeKey, value: String?) {
        // apply updates the in-memory map at once and writes to disk later, so a getSwitchValue
        // right after sees the new value.
        getPrefs(
            accountName,
            key
        ).edit().putString(key.value, value).apply()
    }
}
