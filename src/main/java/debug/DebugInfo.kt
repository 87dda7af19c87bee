package debug

/** Debug information the chat screen logs (ChatViewModel.logDebugInfo). */
sealed class DebugInfo {

    /** Free-form details of one event: its "type" and whatever else describes it. */
    data class Details(val values: Map<String, Any?>) : DebugInfo()
}
