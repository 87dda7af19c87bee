package com.zoho.livechat.android.utils

import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper

/** The visitor's live session. */
object SessionUtil {

    /** Whether the chat runs in the widget (trigger/bot) flow: a trigger acknowledgement key is active. */
    @JvmStatic
    fun isWidgetFlow(): Boolean = !UtsHelper.getActiveAcknowledgementKey().isNullOrEmpty()

    /** The id of the live connection's session, or null when not connected. */
    @JvmStatic
    fun getActiveSession(): String? = WmsUtil.getCurrentSession()
}
