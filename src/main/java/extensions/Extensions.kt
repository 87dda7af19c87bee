/*
 * Shared stateless helpers: null and empty checks whose contracts let the compiler smart-cast
 * after a check, lenient defaulting and number conversion, dp to pixel and file size formatting,
 * Gson reads routed through GsonHelper, and view, file and chat text helpers. The file-wide opt-in
 * is needed because contract blocks are experimental. parseContent depends on TextFormatter's
 * shared instance.
 */
@file:OptIn(ExperimentalContracts::class)

package extensions

import android.content.Context
import android.content.res.Resources
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.zoho.livechat.android.utils.ColorUtils
import formatters.TextFormatter
import java.io.File
import java.text.DecimalFormat
import java.util.TimeZone
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/** True when [value] is not null. */
fun isNotNull(value: Any?): Boolean {
    // The contract lets the compiler treat value as non-null wherever this call returned true.
    contract { returns(true) implies (value != null) }
    return value != null
}

/** True when [value] is null. */
fun isNull(value: Any?): Boolean {
    // Here the contract covers the false branch: after !isNull(x), x is known to be non-null.
    contract { returns(false) implies (value != null) }
    return value == null
}

/**
 * True when [value] holds something: not null, and for text, collections, maps and arrays not empty.
 */
fun isNotNullOrEmpty(value: Any?): Boolean {
    contract { returns(true) implies (value != null) }
    return when (value) {
        // Whitespace counts as content here, so "  " gives true, unlike isValid; unlisted types
        // such as numbers always count as non-empty.
        null -> false
        is CharSequence -> value.isNotEmpty()
        is Collection<*> -> value.isNotEmpty()
        is Map<*, *> -> value.isNotEmpty()
        is Array<*> -> value.isNotEmpty()
        else -> true
    }
}

/** The opposite of [isNotNullOrEmpty]. */
fun isNullOrEmpty(value: Any?): Boolean {
    contract { returns(false) implies (value != null) }
    return !isNotNullOrEmpty(value)
}

/**
 * True when [value] is usable: not null, text not blank, collections, maps and arrays not empty.
 */
fun isValid(value: Any?): Boolean {
    contract { returns(true) implies (value != null) }
    return when (value) {
        null -> false
        is CharSequence -> value.isNotBlank()
        else -> isNotNullOrEmpty(value)
    }
}

/** True only for a non-null true. */
fun isTrue(value: Boolean?): Boolean = value == true

fun Boolean?.orFalse(): Boolean = this ?: false

fun Int?.orZero(): Int = this ?: 0

fun Long?.orZero(): Long = this ?: 0L

fun Float?.orZero(): Float = this ?: 0f

fun Double?.orZero(): Double = this ?: 0.0

/** Density-independent pixels to pixels, with the device density. */
fun Int.toPx(): Int = toFloat().toPx()

/**
 * Adding 0.5 before toInt rounds positive values to the nearest pixel: 3 dp at density 1.5 gives
 * 4.5 + 0.5, so 5 px.
 */
fun Float.toPx(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/** A number as Int, a numeric text parsed, anything else 0. */
fun Any?.toIntOrZero(): Int = when (this) {
    is Number -> toInt()
    is CharSequence -> toString().trim().let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() } ?: 0
    else -> 0
}

/** A number as Long, a numeric text parsed, anything else 0. */
fun Any?.toLongOrZero(): Long = when (this) {
    is Number -> toLong()
    is CharSequence -> toString().trim().let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() } ?: 0L
    else -> 0L
}

/**
 * A message id as a number: the text parsed when it is numeric, otherwise the digits it contains
 * (ids like "temp_1700000000000"), otherwise 0.
 */
fun String?.toLongValue(): Long {
    if (this == null) return 0L
    // Fully numeric text, sign included, is taken as it is: "-5" gives -5.
    trim().toLongOrNull()?.let { return it }
    val digits = filter { it.isDigit() }
    // Only the last 18 digits are kept, which always fits a Long: "temp_1700000000000" gives
    // 1700000000000, and "a1b2" gives 12.
    return if (digits.isEmpty()) 0L else digits.takeLast(18).toLong()
}

/**
 * A null receiver is never greater.
 */
fun Int?.isGreaterThan(other: Int): Boolean = this != null && this > other

fun Long?.isGreaterThan(other: Long): Boolean = this != null && this > other

/** Not null, and for text not blank. */
fun Any?.isValueNotBlank(): Boolean {
    contract { returns(true) implies (this@isValueNotBlank != null) }
    return when (this) {
        null -> false
        is CharSequence -> isNotBlank()
        else -> true
    }
}

/**
 * A byte count for people: 1024 based units, at most one decimal, the decimal dropped when it is 0
 * ("512 B", "1.5 KB", "10 MB", "47.7 MB").
 */
fun formatFileSize(bytes: Long): String {
    // Counts under 1024 stay in bytes, and a negative count shows as "0 B".
    if (bytes < 1024) return "${maxOf(bytes, 0L)} B"
    val units = arrayOf("KB", "MB", "GB", "TB")
    var value = bytes.toDouble() / 1024
    var unit = 0
    // Division stops at TB, so larger sizes stay in TB: 50,000,000 bytes becomes 48828.1 KB, then
    // 47.7 MB.
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    // DecimalFormat uses the default locale's symbols, so the decimal point may show as a comma.
    return DecimalFormat("0.#").format(value) + " " + units[unit]
}

/** The id of the device's time zone, e.g. "Asia/Kolkata". */
fun deviceTimeZone(): String = TimeZone.getDefault().id

/** [json] turned into [type] through this Gson; null when it is null or does not fit. */
fun <T> Gson.deserialize(json: JsonElement?, type: Class<T>): T? = GsonHelper.fromJson(this, json, type)

/** [json] turned into [type] through [gson]; null when it is null or does not fit. */
fun <T> fromJsonObject(gson: Gson, json: JsonElement?, type: Class<T>): T? = GsonHelper.fromJson(gson, json, type)

/** The colour an attribute (theme) or colour resource id stands for. */
fun Context.getColorFromAttribute(id: Int): Int = ColorUtils.resolveColor(this, id)

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/** Renames this file to [newName] in the same folder. */
fun File.rename(newName: String): Boolean {
    // Renaming to the current name succeeds without touching the disk; a blank name fails unless
    // it equals the current one.
    if (newName.isBlank() || newName == name) return newName == name
    val target = File(parentFile, newName)
    // An existing target is never overwritten; otherwise the answer is File.renameTo's.
    return !target.exists() && renameTo(target)
}

/**
 * The name to show for a person: trimmed, without the leading "$" that marks internal names, and for
 * a bare e-mail address the part before "@".
 */
fun toDisplayName(name: String?): String {
    // Only one leading "$" is removed, and the text is trimmed again after it.
    var result = name.orEmpty().trim().removePrefix("$").trim()
    // Only a single word with "@" after its first character is cut, so "@handle" and names with
    // spaces keep the "@".
    if (!result.contains(' ') && result.contains('@') && result.indexOf('@') > 0) {
        result = result.substringBefore('@')
    }
    return result
}

/**
 * The plain text of a chat message: HTML entities decoded ("&amp;" gives "&") and the chat markup
 * markers removed (TextFormatter), as Message.parsedContent keeps it. Null for null.
 */
fun parseContent(text: String?): String? {
    if (text == null) return null
    val unescaped = text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
        .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&")
    return TextFormatter.getInstance().formatText(unescaped).toString()
}
