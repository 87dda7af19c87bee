package state

/** Whether a screenshot for the chat is being taken (set when it starts, cleared when it ends). */
object ScreenshotState {
    @JvmStatic
    @Volatile
    var isActive: Boolean = false
}
