/*
 * Maps a Kotlin value to the matching SharedPreferences put; the PreferenceKey overload delegates
 * by the key's name. Each call opens, fills and applies its own editor.
 */
package preferences

import android.content.SharedPreferences
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey

/** Writes single values of any basic type into a preferences file. */
object PreferenceUtil {

    /** Writes [value] under [key]'s name; see the String overload. */
    @JvmStatic
    fun putValue(preferences: SharedPreferences, key: PreferenceKey, value: Any?) =
        putValue(preferences, key.key, value)

    /**
     * Writes [value] under [key] with the matching typed put: Boolean, Int, Long, Float, a Double as
     * Float, String (or any CharSequence as text), a Set of Strings. A null value removes the key.
     * Any other type is refused with IllegalArgumentException.
     */
    @JvmStatic
    fun putValue(preferences: SharedPreferences, key: String, value: Any?) {
        // Each call gets a fresh editor; if anything below throws, the editor is never applied and
        // the stored preferences stay unchanged.
        val editor = preferences.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Double -> editor.putFloat(key, value.toFloat())
            is CharSequence -> editor.putString(key, value.toString())
            is Set<*> -> {
                // Every element is checked before the unchecked cast, so a mixed set such as {"a",
                // 1} is refused rather than stored.
                require(value.all { it is String }) { "Only a set of strings can be stored under $key" }
                @Suppress("UNCHECKED_CAST")
                editor.putStringSet(key, value as Set<String>)
            }
            else -> throw IllegalArgumentException("A ${value.javaClass.name} cannot be stored under $key")
        }
        // apply returns at once and writes to disk in the background, unlike the commit that
        // StoreSync uses.
        editor.apply()
    }
}
