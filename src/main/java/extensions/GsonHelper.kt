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
        if (json == null || json is JsonNull) return null
        return try {
            gson.fromJson(json, type)
        } catch (e: JsonParseException) {
            null
        } catch (e: IllegalStateException) {
            null
        }
    }

    @JvmStatic
    fun <T> fromJson(gson: Gson, json: String?, type: Class<T>): T? {
        if (json.isNullOrBlank()) return null
        return try {
            gson.fromJson(json, type)
        } catch (e: JsonParseException) {
            null
        } catch (e: IllegalStateException) {
            null
        }
    }
}
