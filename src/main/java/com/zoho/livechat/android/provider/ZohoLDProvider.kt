/*
 * Routes content-resolver calls to one SQLite database: the UriMatcher turns each uri into a code,
 * tableOf maps that code to the conversations or messages table, and every write that changes rows
 * notifies observers of the uri. The helper created in onCreate opens the database lazily, so
 * onCreate must run before any other call. The conversation-list uri and the single-conversation
 * uri share the conversations table, so notifyChange sends a change on either one to both. Schema
 * changes take effect only through DATABASE_VERSION, and an upgrade drops and rebuilds both
 * tables.
 */
package com.zoho.livechat.android.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.BaseColumns
import com.zoho.livechat.android.provider.ZohoLDContract.Conversation
import com.zoho.livechat.android.provider.ZohoLDContract.Messages

/**
 * Serves the local store (conversations and messages, one SQLite database) under
 * [ZohoLDContract.AUTHORITY]. A message inserted again with the same CHATID and UNIQUEID replaces
 * the stored one.
 */
class ZohoLDProvider : ContentProvider() {

    /**
     * Set in onCreate, which the platform calls before any query or write reaches the provider.
     */
    private lateinit var helper: DatabaseHelper

    override fun onCreate(): Boolean {
        // Constructing the helper does not open the file; the first readableDatabase or
        // writableDatabase call does, so creating or upgrading the database happens on the first
        // query or write.
        helper = DatabaseHelper(context!!)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        val table = tableOf(uri)
        // Selection, arguments and sort order go straight to SQLite, with no group-by or having. A
        // single-conversation uri reads the same table as the list, so only the caller's selection
        // narrows it.
        val cursor = helper.readableDatabase.query(table, projection, selection, selectionArgs, null, null, sortOrder)
        // Registering the uri lets observers of the cursor reload when notifyChange fires for it,
        // as insert, update and delete do after changing rows.
        context?.contentResolver?.let { cursor.setNotificationUri(it, uri) }
        return cursor
    }

    /**
     * MIME types for the three matched uris; an unmatched uri throws rather than returning null.
     */
    override fun getType(uri: Uri): String = when (matcher.match(uri)) {
        CONVERSATIONS -> "vnd.android.cursor.dir/vnd.${ZohoLDContract.AUTHORITY}.${ZohoLDContract.Conversations.PATH}"
        CONVERSATION -> "vnd.android.cursor.item/vnd.${ZohoLDContract.AUTHORITY}.${Conversation.PATH}"
        MESSAGES -> "vnd.android.cursor.dir/vnd.${ZohoLDContract.AUTHORITY}.${Messages.PATH}"
        else -> throw IllegalArgumentException("Unknown uri $uri")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val table = tableOf(uri)
        // On a clash of the UNIQUE (CHATID, UNIQUEID) pair, messages replace: the old row is
        // deleted and a new one inserted, which gets a new _id. Conversations abort, so an insert
        // that repeats an existing CHATID writes nothing.
        val conflict = if (table == Messages.TABLE) SQLiteDatabase.CONFLICT_REPLACE else SQLiteDatabase.CONFLICT_ABORT
        // Null values become an empty ContentValues, so every column takes its default or null.
        val id = helper.writableDatabase.insertWithOnConflict(table, null, values ?: ContentValues(), conflict)
        // A negative id means no row was written: the caller gets null and observers hear nothing.
        if (id < 0) return null
        notifyChange(uri)
        // The new row id is appended to the given uri; for example, row 7 gives that uri with /7
        // added.
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        // A single-conversation uri refuses a null or blank selection, so one call cannot rewrite
        // every conversation; the list uri and the messages uri accept any selection.
        requireSelection(uri, selection)
        val count = helper.writableDatabase.update(tableOf(uri), values, selection, selectionArgs)
        // Only a write that touched at least one row notifies, so a no-op update makes no observer
        // reload.
        if (count > 0) notifyChange(uri)
        return count
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        // Same guard as update: deleting through the single-conversation uri needs a selection.
        requireSelection(uri, selection)
        val count = helper.writableDatabase.delete(tableOf(uri), selection, selectionArgs)
        if (count > 0) notifyChange(uri)
        return count
    }

    private fun requireSelection(uri: Uri, selection: String?) {
        // require throws IllegalArgumentException; every other uri passes whatever the selection
        // is.
        require(matcher.match(uri) != CONVERSATION || !selection.isNullOrBlank()) {
            "A single conversation needs a selection: $uri"
        }
    }

    private fun notifyChange(uri: Uri) {
        // Without a context, nothing is notified and the write still stands.
        val resolver = context?.contentResolver ?: return
        resolver.notifyChange(uri, null)
        // Both conversation uris name one table: observers of either hear of a change.
        when (matcher.match(uri)) {
            CONVERSATION -> resolver.notifyChange(ZohoLDContract.Conversations.CONTENT_URI, null)
            CONVERSATIONS -> resolver.notifyChange(Conversation.CONTENT_URI, null)
        }
    }

    /**
     * Unknown uris throw IllegalArgumentException here, so query, insert, update and delete reject
     * them before touching the database.
     */
    private fun tableOf(uri: Uri): String = when (matcher.match(uri)) {
        CONVERSATIONS, CONVERSATION -> Conversation.TABLE
        MESSAGES -> Messages.TABLE
        else -> throw IllegalArgumentException("Unknown uri $uri")
    }

    /**
     * Opens DATABASE_NAME at DATABASE_VERSION. onCreate runs when the file does not exist yet, and
     * onUpgrade runs when the stored version is lower.
     */
    private class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

        override fun onCreate(db: SQLiteDatabase) {
            // In conversations, CHATID is UNIQUE but may be null. Numeric columns default to 0, so
            // rows inserted without them still read as numbers.
            db.execSQL(
                "CREATE TABLE ${Conversation.TABLE} (" +
                    "${BaseColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${Conversation.CHATID} TEXT UNIQUE, " +
                    "${Conversation.CONVID} TEXT, " +
                    "${Conversation.VISITORID} TEXT, " +
                    "${Conversation.VISITID} TEXT, " +
                    "${Conversation.RCHATID} TEXT, " +
                    "${Conversation.STATUS} INTEGER NOT NULL DEFAULT 0, " +
                    "${Conversation.DEPTID} TEXT, " +
                    "${Conversation.DEPTNAME} TEXT, " +
                    "${Conversation.QUESTION} TEXT, " +
                    "${Conversation.DRAFT} TEXT, " +
                    "${Conversation.ATTENDERID} TEXT, " +
                    "${Conversation.ATTENDER} TEXT, " +
                    "${Conversation.ATTENDEREMAIL} TEXT, " +
                    "${Conversation.ATTENDERIMGKEY} TEXT, " +
                    "${Conversation.ISBOTATTENDER} INTEGER NOT NULL DEFAULT 0, " +
                    "${Conversation.ISTRIGGEREDCHAT} INTEGER NOT NULL DEFAULT 0, " +
                    "${Conversation.TOPSYNCCOMPLETED} INTEGER NOT NULL DEFAULT 0, " +
                    "${Conversation.QUEUEPOSITION} INTEGER NOT NULL DEFAULT 0, " +
                    "${Conversation.QUEUESTARTTIME} INTEGER NOT NULL DEFAULT 0, " +
                    "${Conversation.QUEUEENDTIME} INTEGER NOT NULL DEFAULT 0, " +
                    "${Conversation.TIMERSTARTTIME} INTEGER NOT NULL DEFAULT 0, " +
                    "${Conversation.TIMERENDTIME} INTEGER NOT NULL DEFAULT 0, " +
                    "${Conversation.WAITINGTIMERSTARTTIME} INTEGER NOT NULL DEFAULT 0, " +
                    "${Conversation.LASTMSGTIME} INTEGER NOT NULL DEFAULT 0, " +
                    "${Conversation.CREATEDTIME} INTEGER NOT NULL DEFAULT 0)"
            )
            // CONVID is indexed for lookups by that column, which, unlike CHATID, is not unique.
            db.execSQL("CREATE INDEX SIQ_CONVERSATIONS_CONVID ON ${Conversation.TABLE} (${Conversation.CONVID})")
            // CHATID, UNIQUEID and MESSAGE are NOT NULL, so an insert missing any of them fails.
            // The UNIQUE pair is what CONFLICT_REPLACE in insert keys on.
            db.execSQL(
                "CREATE TABLE ${Messages.TABLE} (" +
                    "${BaseColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${Messages.CHATID} TEXT NOT NULL, " +
                    "${Messages.CONVID} TEXT, " +
                    "${Messages.UNIQUEID} TEXT NOT NULL, " +
                    "${Messages.MSGID} TEXT, " +
                    "${Messages.MSGTYPE} TEXT, " +
                    "${Messages.STATUS} TEXT, " +
                    "${Messages.SERVERTIME} INTEGER NOT NULL DEFAULT 0, " +
                    "${Messages.CLIENTTIME} INTEGER NOT NULL DEFAULT 0, " +
                    "${Messages.SORTTIME} INTEGER NOT NULL DEFAULT 0, " +
                    "${Messages.MESSAGE} TEXT NOT NULL, " +
                    "UNIQUE (${Messages.CHATID}, ${Messages.UNIQUEID}))"
            )
            // Serves reading one chat's messages ordered by SORTTIME.
            db.execSQL("CREATE INDEX SIQ_MESSAGES_CHAT_ORDER ON ${Messages.TABLE} (${Messages.CHATID}, ${Messages.SORTTIME})")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Upgrades keep no data: both tables are dropped and rebuilt, with their indexes, so
            // raising DATABASE_VERSION clears the local store.
            db.execSQL("DROP TABLE IF EXISTS ${Messages.TABLE}")
            db.execSQL("DROP TABLE IF EXISTS ${Conversation.TABLE}")
            onCreate(db)
        }
    }

    private companion object {
        const val DATABASE_NAME = "siq_livechat.db"
        const val DATABASE_VERSION = 1

        /**
         * Codes that matcher returns; anything else, including UriMatcher.NO_MATCH (-1), falls to
         * the throwing branches.
         */
        const val CONVERSATIONS = 1
        const val CONVERSATION = 2
        const val MESSAGES = 3

        /**
         * Built once and shared by all instances; nothing calls addURI after this, so match calls
         * only read it.
         */
        val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(ZohoLDContract.AUTHORITY, ZohoLDContract.Conversations.PATH, CONVERSATIONS)
            addURI(ZohoLDContract.AUTHORITY, Conversation.PATH, CONVERSATION)
            addURI(ZohoLDContract.AUTHORITY, Messages.PATH, MESSAGES)
        }
    }
}
