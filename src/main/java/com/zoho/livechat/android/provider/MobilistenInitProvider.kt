/*
 * A content provider that the platform creates before the Application's onCreate runs, used only
 * to capture the Application. onCreate hands the Application to attach, which stores it in a
 * volatile static field and registers ActivityTracker on it. CursorUtility and other code read it
 * through application() or applicationContext() and get null until then. All data methods answer
 * null or 0.
 */
package com.zoho.livechat.android.provider

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import lifecycle.ActivityTracker

/**
 * Started first by the manifest (initOrder 100): keeps the Application for code that has no
 * Context at hand, and registers the activity tracker on it. It serves no data.
 */
class MobilistenInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // as? leaves app null when there is no context or its application context is not an
        // Application, and then nothing is attached.
        val app = context?.applicationContext as? Application
        if (app != null) {
            attach(app)
        }
        // True marks the provider as loaded even when no Application was attached.
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        /**
         * Volatile, so a thread calling application() sees the value that attach wrote on another
         * thread.
         */
        @Volatile
        private var application: Application? = null

        /** The host Application, set when this provider is created (null before). */
        @JvmStatic
        fun application(): Application? = application

        /** The Application as a Context (null before this provider is created). */
        @JvmStatic
        fun applicationContext(): Context? = application?.applicationContext

        /** Keeps [app] (a process has one; a test host makes a new one per test) and tracks its activities. */
        @JvmStatic
        @Synchronized
        internal fun attach(app: Application) {
            // The field is set and the tracker registered under one lock, so two attach calls
            // never interleave.
            application = app
            ActivityTracker.register(app)
        }
    }
}
