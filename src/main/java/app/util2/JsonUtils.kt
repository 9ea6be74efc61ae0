/*
 * Copies each top-level key and its raw value from a JSONObject into a new HashMap; a null object
 * gives an empty map.
 */
package app.util2

import org.json.JSONObject

object JsonUtils {
    @JvmStatic
    fun <T> toMap(jsonObject: JSONObject?): Map<String, T> {
        val resultMap = HashMap<String, T>()
        if (jsonObject != null) {
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // The cast is unchecked. Nested values stay as JSONObject or JSONArray, and JSON
                // null stays as JSONObject.NULL.
                val value = jsonObject.opt(key) as T
                resultMap[key] = value
            }
        }
        return resultMap
    }
}
