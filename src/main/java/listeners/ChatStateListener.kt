package listeners

/**
 * What the chat's timers and background work report to the chat screen: the end-chat countdown
 * (ChatFooterHolder), the queue countdown (ChatCountDownTimer) and the chat that a sent message
 * started or continued (tasks.MessageSendTask).
 */
interface ChatStateListener {
    /** One tick of the end-chat countdown: the whole seconds left. */
    fun onTick(timeLeft: Int)

    /** One tick of the queue countdown: the milliseconds left. */
    fun onTimerTick(millisUntilFinished: Long)

    /** The queue countdown's time left, for the queue banner. */
    fun updateQueueTime(milliseconds: Long)

    /** The queue countdown ran out. */
    fun onTimerFinish()

    /** The server answered the question sent for [chatId]: [message] and [questionId] as the sender reports them. */
    fun onQuestionAnswered(chatId: String, message: String?, questionId: String)

    /** The chat now goes on under [chatId] (e.g. the server gave the temporary chat its id). */
    fun continueChat(chatId: String)

    /** The visitor's conversations should be fetched again. */
    fun refreshConversations()
}
