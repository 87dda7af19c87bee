/*
 * Turns the configuration's form JSON into a tree of Form objects, in which each field is a Form
 * of its own, and picks out the suggestions typed as departments. getDepartments takes those
 * suggestion ids from the stored form and narrows them through DepartmentUtils to configured
 * departments. A non-empty result therefore needs both the form and the department list to be
 * stored.
 */
package com.zoho.livechat.android.utils

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.models.Department

/**
 * The pre-chat (conversation) form of the configuration (key "form", as in stubs/config.json):
 * its model and the departments it offers.
 */
object FormUtils {

    /** A department choice in a form field's suggestions has this type; its id is a department id. */
    const val SUGGESTION_TYPE_DEPARTMENT = "department"

    /**
     * A form, or one of its fields. The whole form carries [type], [title] (greeting) and [fields];
     * a field carries its question [text] and [meta] (an input card or suggestions). [name] is the
     * sender name shown for form messages (a field inherits the form's).
     */
    class Form(
        private val id: String?,
        private val name: String?,
        val title: String?,
        private val text: String?,
        private val meta: Meta,
        val type: String?,
        val fields: List<Form>
    ) {
        fun id(): String? = id
        fun name(): String? = name
        fun text(): String? = text
        fun meta(): Meta = meta

        /** The questions this form asks: its fields, or itself when it is a single field. */
        fun questions(): List<Form> = fields.ifEmpty { listOf(this) }
    }

    /** A field's extras: an input [card] or a list of [suggestions] (either may be absent). */
    class Meta(private val card: JsonObject?, private val suggestions: List<Suggestion>?) {
        fun card(): JsonObject? = card
        fun suggestions(): List<Suggestion>? = suggestions
    }

    class Suggestion(val id: String?, val text: String?, val type: String?) {
        /**
         * The comparison ignores case, so "Department" also counts; a null type never does.
         */
        val isDepartment: Boolean get() = SUGGESTION_TYPE_DEPARTMENT.equals(type, true)
    }

    /** Parses the configuration's form JSON; null when absent or not a JSON object. */
    @JvmStatic
    internal fun parseForm(json: String?): Form? {
        // Blank input returns null without parsing; malformed JSON is logged and returns null;
        // valid JSON that is not an object, such as an array, also yields null.
        if (json.isNullOrBlank()) return null
        val element = try {
            JsonParser.parseString(json)
        } catch (e: Exception) {
            LiveChatUtil.log(e)
            return null
        }
        return if (element.isJsonObject) parseForm(element.asJsonObject, null) else null
    }

    private fun parseForm(obj: JsonObject, parentName: String?): Form {
        // A field without its own name takes its parent's, which may itself be inherited, so a
        // name set at the top reaches every nested field.
        val name = obj.string("name") ?: parentName
        // Non-object entries of "fields" are skipped; with no "fields" array the list is empty,
        // which makes the form its own single question.
        val fields = (obj.get("fields") as? JsonArray)?.mapNotNull { field ->
            (field as? JsonObject)?.let { parseForm(it, name) }
        }.orEmpty()
        val metaObj = obj.get("meta") as? JsonObject
        // Suggestions stay null, not empty, when "suggestions" is missing or is not an array;
        // FormStateUtils.getChatSuggestions passes that null on.
        val suggestions = (metaObj?.get("suggestions") as? JsonArray)?.mapNotNull { s ->
            (s as? JsonObject)?.let { Suggestion(it.string("id"), it.string("text"), it.string("type")) }
        }
        val meta = Meta(metaObj?.get("card") as? JsonObject, suggestions)
        return Form(obj.string("id"), name, obj.string("title"), obj.string("text"), meta, obj.string("type"), fields)
    }

    private fun JsonObject.string(key: String): String? {
        val value: JsonElement? = get(key)
        // Only primitives are read, so a number comes back as its text, and an object, an array or
        // a JSON null gives null.
        return if (value != null && value.isJsonPrimitive) value.asString else null
    }

    /** The department suggestions of [form]'s questions, in order. */
    @JvmStatic
    internal fun departmentSuggestions(form: Form?): List<Suggestion> =
        form?.questions()?.flatMap { it.meta().suggestions().orEmpty() }?.filter { it.isDepartment }.orEmpty()

    /**
     * The configured departments the enabled form lets the visitor choose from (its department
     * suggestions that name a configured department); empty without a form or a department question.
     */
    @JvmStatic
    fun getDepartments(): List<Department> {
        val ids = departmentSuggestions(AppConfigUtil.getFormConfiguration()).mapNotNull { it.id }
        // Without department ids this returns before reading the stored departments.
        if (ids.isEmpty()) return emptyList()
        // The result follows configuration order, not the order of the suggestions, ignores
        // availability and drops ids the configuration lacks.
        return DepartmentUtils.getDepartments(false, ids, null)
    }
}
