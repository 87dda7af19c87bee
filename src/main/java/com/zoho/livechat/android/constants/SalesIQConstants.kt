/*
 * Nests the error codes under Error, so callers write SalesIQConstants.Error.Codes.X.code.
 */
package com.zoho.livechat.android.constants

object SalesIQConstants {

    object Error {

        /** Error codes of the library and of the chat server's error answers. */
        enum class Codes(val code: Int, val message: String) {
            /**
             * toFailure uses this code when a server call reported success yet returned no data.
             */
            GENERAL_ERROR(600, "Something went wrong"),
            NO_INTERNET_CONNECTION(601, "No internet connection"),
            INVALID_CONVERSATION_ID(1002, "The conversation does not exist or was deleted")
        }
    }
}
