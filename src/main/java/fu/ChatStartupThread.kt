/*
 * Runs one configuration fetch on its own thread; the companion does the work and can be called
 * directly, writing every key and then the fetch time through one editor and committing them
 * synchronously.
 */
package fu

import com.google.gson.JsonElement
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import network.ServerClient

/**
 * Fetches the library's configuration (app, departments, form, consent, bots, ...) from the chat server
 * (GET /config) and keeps every top-level key in the preferences under the same key, typed as the readers
 * read it (boolean, long, float, string; objects and arrays as their JSON text), then the fetch time
 * ("config_fetched_time"). [appId] names the app the configuration is for.
 */
class ChatStartupThread(private val appId: String?) : Thread("siq-chat-startup") {

    override fun run() {
        // A RuntimeException is logged rather than left to end the thread uncaught.
        try {
            // The constructor's appId is passed as given, even null; the LiveChatUtil default
            // applies only when fetchConfiguration is called with no argument.
            fetchConfiguration(appId)
        } catch (e: RuntimeException) {
            LiveChatUtil.log(e)
        }
    }

    companion object {
        const val KEY_FETCHED_TIME = "config_fetched_time"

        /** Fetches and stores the configuration; true when the server answered it. */
        @JvmStatic
        @JvmOverloads
        fun fetchConfiguration(appId: String? = LiveChatUtil.getAppID()): Boolean {
            val result = ServerClient.call("GET", "/config" + ServerClient.query("app_id" to appId))
            // A missing answer stores nothing, leaving the earlier values and fetch time in place.
            val config = result.data ?: return false
            val editor = MobilistenUtil.SharedPreferences.getPreferences().edit()
            for ((key, value) in config.entrySet()) {
                put(editor, key, value)
            }
            editor.putLong(KEY_FETCHED_TIME, System.currentTimeMillis())
            // The answer is commit's result, so it is also false when the write fails.
            return editor.commit()
        }

        private fun put(editor: android.content.SharedPreferences.Editor, key: String, value: JsonElement) {
            when {
                // A JSON null removes the key rather than leaving an older value.
                value.isJsonNull -> editor.remove(key)
                value.isJsonPrimitive && value.asJsonPrimitive.isBoolean -> editor.putBoolean(key, value.asBoolean)
                value.isJsonPrimitive && value.asJsonPrimitive.isNumber -> {
                    val number = value.asBigDecimal
                    // Integral text becomes a Long, text with a point or exponent a Float: 5 gives
                    // 5L, while 5.0 and 1e3 give 5.0f and 1000.0f.
                    if (number.stripTrailingZeros().scale() <= 0 && value.asString.none { it == '.' || it == 'e' || it == 'E' }) {
                        editor.putLong(key, number.toLong())
                    } else {
                        editor.putFloat(key, number.toFloat())
                    }
                }
                value.isJsonPrimitive -> editor.putString(key, value.asString)
                else -> editor.putString(key, value.toString())
            }
        }
    }
}
