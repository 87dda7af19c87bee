package com.zoho.livechat.android.utils

/**
 * The pre-chat form's progress in the current chat session: whether the form was started and which
 * of its questions is being asked (preference keys "form_started" and "form_field_index").
 */
object ChatSessionState {

    private fun prefs() = MobilistenUtil.SharedPreferences.getPreferences()

    @JvmStatic
    fun isFormStarted(): Boolean = prefs().getBoolean("form_started", false)

    /** Starts (true: from the first question) or stops the form. */
    @JvmStatic
    fun setFormStarted(started: Boolean) {
        prefs().edit().putBoolean("form_started", started).putInt("form_field_index", 0).apply()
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
     * The suggestions of the question that asks for the department: the current question's when it
     * offers departments, else the department question of the pending form; null when there is none.
     */
    @JvmStatic
    fun getDepartmentSuggestions(): List<FormUtils.Suggestion>? {
        val form = getCurrentForm() ?: getPendingForm() ?: return null
        return form.questions()
            .firstOrNull { q -> q.meta().suggestions().orEmpty().any { it.isDepartment } }
            ?.meta()?.suggestions()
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
