/*
 * Names the provider authority, content uris, tables and columns that ZohoLDProvider and
 * CursorUtility share. Conversations and Conversation reach the same SIQ_CONVERSATIONS table
 * through two paths. CursorUtility inserts and queries through the plural uri, and updates and
 * deletes through the singular one. Messages has one path for its table. The _ID column from
 * BaseColumns is the row id, and it breaks ties in the sort orders.
 */
package com.zoho.livechat.android.provider

import android.net.Uri
import android.provider.BaseColumns

/**
 * The local store's contract: one SQLite database served by [ZohoLDProvider] under [AUTHORITY],
 * with a conversations table and a messages table.
 */
object ZohoLDContract {

    /**
     * Must equal the authority the provider is declared with in the manifest, or resolvers find no
     * provider for these uris.
     */
    const val AUTHORITY = "com.zoho.livechat.android.livechatprovider"

    @JvmField
    val BASE_CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY")

    /** All conversations (the conversations table as a whole). */
    object Conversations {
        const val PATH = "conversations"

        @JvmField
        val CONTENT_URI: Uri = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build()
    }

    /**
     * One conversation of the conversations table, always addressed by a selection (e.g. "CHATID=?"):
     * the provider refuses to update or delete through this uri without one. Holds the table's columns.
     */
    object Conversation : BaseColumns {
        const val PATH = "conversation"
        /**
         * The SQLite table name, which is separate from the uri path above.
         */
        const val TABLE = "SIQ_CONVERSATIONS"

        @JvmField
        val CONTENT_URI: Uri = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build()

        /**
         * Used both in selections such as "CHATID=?" and as ContentValues keys in CursorUtility.
         */
        const val CHATID = "CHATID"
        const val CONVID = "CONVID"
        const val VISITORID = "VISITORID"
        const val VISITID = "VISITID"
        const val RCHATID = "RCHATID"
        const val STATUS = "STATUS"
        const val DEPTID = "DEPTID"
        const val DEPTNAME = "DEPTNAME"
        const val QUESTION = "QUESTION"
        const val DRAFT = "DRAFT"
        const val ATTENDERID = "ATTENDERID"
        const val ATTENDER = "ATTENDER"
        const val ATTENDEREMAIL = "ATTENDEREMAIL"
        const val ATTENDERIMGKEY = "ATTENDERIMGKEY"
        const val ISBOTATTENDER = "ISBOTATTENDER"
        const val ISTRIGGEREDCHAT = "ISTRIGGEREDCHAT"
        const val TOPSYNCCOMPLETED = "TOPSYNCCOMPLETED"
        const val QUEUEPOSITION = "QUEUEPOSITION"
        const val QUEUESTARTTIME = "QUEUESTARTTIME"
        const val QUEUEENDTIME = "QUEUEENDTIME"
        const val TIMERSTARTTIME = "TIMERSTARTTIME"
        const val TIMERENDTIME = "TIMERENDTIME"
        const val WAITINGTIMERSTARTTIME = "WAITINGTIMERSTARTTIME"
        const val LASTMSGTIME = "LASTMSGTIME"
        /**
         * CursorUtility sets this only when it inserts a conversation row, never on an update.
         */
        const val CREATEDTIME = "CREATEDTIME"
    }

    /** The messages of every chat; one row per (CHATID, UNIQUEID), the whole message as JSON in MESSAGE. */
    object Messages : BaseColumns {
        const val PATH = "messages"
        const val TABLE = "SIQ_MESSAGES"

        @JvmField
        val CONTENT_URI: Uri = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build()

        const val CHATID = "CHATID"
        const val CONVID = "CONVID"
        /**
         * Unique only within a chat, which is why message lookups and deletes select on CHATID and
         * UNIQUEID together.
         */
        const val UNIQUEID = "UNIQUEID"
        const val MSGID = "MSGID"
        const val MSGTYPE = "MSGTYPE"
        const val STATUS = "STATUS"
        const val SERVERTIME = "SERVERTIME"
        const val CLIENTTIME = "CLIENTTIME"
        /**
         * getMessages orders by this column, with _ID breaking ties.
         */
        const val SORTTIME = "SORTTIME"
        /**
         * Holds the whole Message as Gson JSON; the other columns repeat some of its fields for
         * selection and ordering.
         */
        const val MESSAGE = "MESSAGE"
    }
}
