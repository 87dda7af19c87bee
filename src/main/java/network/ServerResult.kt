/*
 * Carries one server call's outcome from ServerClient to its callers, who test isSuccess and turn
 * failures into library error codes through errorCode.
 */
package network

import com.zoho.livechat.android.constants.SalesIQConstants.Error.Codes

/**
 * The answer of one server call: [data] on success, else the HTTP code and the server's error name
 * ("invalid_conversation_id", "chat_ended", ...). [httpCode] is 0 when the server was not reached.
 */
class ServerResult<T>(
    val data: T?,
    val httpCode: Int,
    val errorName: String? = null,
    val message: String? = null,
) {
    /**
     * Both conditions are needed, because answer can give a 2xx code together with the bad_answer
     * name.
     */
    val isSuccess: Boolean get() = httpCode in 200..299 && errorName == null

    /** The library's error code for this answer: the known server errors map to SalesIQConstants codes. */
    val errorCode: Int
        get() = when {
            isSuccess -> 0
            errorName == ERROR_NO_NETWORK -> Codes.NO_INTERNET_CONNECTION.code
            errorName == "invalid_conversation_id" -> Codes.INVALID_CONVERSATION_ID.code
            // Code 0 covers failures before any HTTP status, such as no_server and io_error; other
            // server errors report their HTTP status, so a 404 gives 404.
            httpCode == 0 -> Codes.GENERAL_ERROR.code
            else -> httpCode
        }

    fun <R> map(transform: (T) -> R?): ServerResult<R> =
        ServerResult(data?.let(transform), httpCode, errorName, message)

    companion object {
        const val ERROR_NO_NETWORK = "no_network"
        const val ERROR_NO_SERVER = "no_server"
        const val ERROR_IO = "io_error"

        fun <T> failure(errorName: String, message: String?, httpCode: Int = 0): ServerResult<T> =
            ServerResult(null, httpCode, errorName, message)
    }
}
