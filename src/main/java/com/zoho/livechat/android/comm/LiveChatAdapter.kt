/*
 * Holds the connection status, which only this module can change (internal setter) and anyone can
 * read.
 */
package com.zoho.livechat.android.comm

/**
 * The state of the live connection to the chat server (WmsUtil keeps it): CONNECTED while the event
 * stream answers, CONNECTING while it is being (re)opened, DISCONNECTED otherwise.
 */
object LiveChatAdapter {

    enum class Status { CONNECTED, CONNECTING, DISCONNECTED }

    /**
     * Volatile, so a read on any thread sees the last status set by the polling thread.
     */
    @Volatile
    private var status: Status = Status.DISCONNECTED

    @JvmStatic
    fun getConnectionStatus(): Status = status

    @JvmStatic
    internal fun setConnectionStatus(status: Status) {
        this.status = status
    }
}
