/*
 * Reads and writes integers in one private SharedPreferences file, dt_pad_config, shared by every
 * key; putInt uses apply, so a later getInt sees the value before it reaches disk.
 */
package foldable

import android.content.Context
import android.content.SharedPreferences

object PadConfig {

    @JvmStatic
    fun getInt(context: Context, key: String, defValue: Int): Int {
        return getPrefs(context).getInt(key, defValue)
    }

    @JvmStatic
    fun putInt(context: Context, key: String, value: Int) {
        getPrefs(context).edit().putInt(key, value).apply()
    }

    @JvmStatic
    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("dt_pad_config", Context.MODE_PRIVATE)
    }
}
