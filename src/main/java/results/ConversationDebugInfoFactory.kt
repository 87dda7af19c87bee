package results

/**
 * The result of a chat start / lookup: success with its data, or failure with its
 * [ConversationDebugInfoType]. The companion functions make the instances.
 */
class ConversationDebugInfoFactory private constructor(
    val isSuccess: Boolean,
    val data: Any?,
    val error: ConversationDebugInfoType?
) {

    override fun toString(): String =
        if (isSuccess) "ConversationDebugInfoFactory.success($data)" else "ConversationDebugInfoFactory.failure($error)"

    companion object {
        @JvmStatic
        fun success(data: Any?): ConversationDebugInfoFactory = ConversationDebugInfoFactory(true, data, null)

        @JvmStatic
        fun failure(type: ConversationDebugInfoType): ConversationDebugInfoFactory =
            ConversationDebugInfoFactory(false, null, type)
    }
}
