package com.zoho.livechat.android.utils

/**
 * The pre-chat form's progress in the current chat session: whether the form was started (the form
 * context of LiveChatUtil, preference "form_context_started") and which of its questions is being
 * asked (preference "form_field_index").
 */
object ChatSessionState {

    private fun prefs() = MobilistenUtil.SharedPreferences.getPreferences()

    @JvmStatic
    fun isFormStarted(): Boolean = LiveChatUtil.isFormContextStarted()

    /** Starts (true: from the first question) or stops the form. */
    @JvmStatic
    fun setFormStarted(started: Boolean) {
        prefs().edit().putBoolean("form_context_started", started).putInt("form_field_index", 0).apply()
    }

    /** The current question was answered: the next one (if any) becomes the current question. */
    @JvmStatic
    fun moveToNextQuestion() {
        prefs().edit().putInt("form_field_index", prefs().getInt("form_field_index", 0) + 1).apply()
    }

    /** The question being asked while the form is started (null when not started or all are answered). */
    @JvmStatic
    fun getCurrentForm(): FormUtils.Form? {
        if (!isFormStarted()) return null
        val form = DepartmentUtils.getFormConfig() ?: return null
        return form.questions().getOrNull(prefs().getInt("form_field_index", 0))
    }

    /** The enabled form while it waits to be started (null once started or when none is enabled). */
    @JvmStatic
    fun getPendingForm(): FormUtils.Form? = if (isFormStarted()) null else DepartmentUtils.getFormConfig()

    /**
     * The suggestions of the questions still to be asked when choosing is all they ask (department
     * choices when the form asks only for the department); null when one of them is typed or none is left.
     */
    @JvmStatic
    fun getDepartmentSuggestions(): List<FormUtils.Suggestion>? {
        val questions = remainingQuestions()
        if (questions.isEmpty() || questions.any { it.meta().suggestions().isNullOrEmpty() }) return null
        return questions.flatMap { it.meta().suggestions().orEmpty() }
    }

    /** The questions still to be asked: from the current one when started, else all of the pending form. */
    internal fun remainingQuestions(): List<FormUtils.Form> {
        val form = DepartmentUtils.getFormConfig() ?: return emptyList()
        val questions = form.questions()
        if (!isFormStarted()) return questions
        val index = prefs().getInt("form_field_index", 0)
        return if (index < questions.size) questions.subList(index, questions.size) else emptyList()
    }
}
