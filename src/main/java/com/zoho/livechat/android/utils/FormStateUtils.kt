/*
 * Reads form suggestions from the live session state in ChatSessionState and keeps the skip-form
 * flag in preferences, where it stays until setSkipForm changes it.
 */
package com.zoho.livechat.android.utils

/** The suggestions the form offers now, and the one-shot "skip the form" flag (preference "form_skip"). */
object FormStateUtils {

    /** The suggestions of the question the chat shows now (null when it has none). */
    @JvmStatic
    fun getChatSuggestions(): List<FormUtils.Suggestion>? = ChatSessionState.getCurrentForm()?.meta()?.suggestions()

    /** The suggestions of every question still to be asked (null when no question offers any). */
    @JvmStatic
    fun getFormSuggestions(): List<FormUtils.Suggestion>? =
        ChatSessionState.remainingQuestions().flatMap { it.meta().suggestions().orEmpty() }.takeIf { it.isNotEmpty() }

    @JvmStatic
    fun shouldSkipForm(): Boolean = MobilistenUtil.SharedPreferences.getPreferences().getBoolean("form_skip", false)

    @JvmStatic
    fun setSkipForm(skip: Boolean) {
        // apply() updates the in-memory preferences at once, so shouldSkipForm sees the new value
        // immediately while the disk write happens later.
        MobilistenUtil.SharedPreferences.getPreferences().edit().putBoolean("form_skip", skip).apply()
    }
}
