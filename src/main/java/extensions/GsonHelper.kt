/*
 * Both overloads reject empty input before Gson runs and share one inline catch, so JSON of the
 * wrong shape gives null while any other exception still propagates.
 */
package extensions

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParseException

/**
 * Gson reads that give null instead of throwing when the JSON is missing or does not fit the type.
 * `fromJsonObject(...)` and `Gson.deserialize(...)` in this package go through here.
 */
object GsonHelper {

    @JvmStatic
    fun <T> fromJson(gson: Gson, json: JsonElement?, type: Class<T>): T? {
        // A missing element or JSON null gives null without calling Gson.
        if (json == null || json is JsonNull) return null
        return orNull { gson.fromJson(json, type) }
    }

    @JvmStatic
    fun <T> fromJson(gson: Gson, json: String?, type: Class<T>): T? {
        // Null, empty or whitespace-only text gives null.
        if (json.isNullOrBlank()) return null
        return orNull { gson.fromJson(json, type) }
    }

    /** [read]'s result, or null when the JSON does not fit. */
    private inline fun <T> orNull(read: () -> T): T? = try {
        read()
    } catch (e: JsonParseException) {
        null
    } catch (e: IllegalStateException) {
        null
    }
}
