package results

import com.zoho.livechat.android.constants.SalesIQConstants

/** The outcome of a use case or repository call: the data on success, the [Error] on failure. */
class SalesIQResult<out T> private constructor(
    val data: T?,
    private val failure: Error?
) {

    /** True when the call succeeded. */
    val isSuccess: Boolean
        @JvmName("isSuccessful")
        get() = failure == null

    /** The same as the [isSuccess] property, for callers that call it. */
    fun isSuccess(): Boolean = failure == null

    /** Why the call failed; null on success. */
    fun getError(): Error? = failure

    override fun toString(): String =
        if (failure == null) "SalesIQResult.Success($data)" else "SalesIQResult.Failure($failure)"

    /** A failure: a code (SalesIQConstants.Error.Codes / the server's) and a message. */
    open class Error(val code: Int, val message: String?, val cause: Throwable? = null) {
        override fun toString(): String = "Error(code=$code, message=$message)"
    }

    companion object {
        @JvmStatic
        fun <T> success(data: T): SalesIQResult<T> = SalesIQResult(data, null)

        @JvmStatic
        fun <T> failure(error: Error): SalesIQResult<T> = SalesIQResult(null, error)

        @JvmStatic
        @JvmOverloads
        fun <T> failure(code: Int, message: String?, cause: Throwable? = null): SalesIQResult<T> =
            SalesIQResult(null, Error(code, message, cause))

        @JvmStatic
        fun <T> failure(cause: Throwable): SalesIQResult<T> =
            SalesIQResult(null, Error(SalesIQConstants.Error.Codes.GENERAL_ERROR.code, cause.message, cause))
    }
}
