package com.zoho.livechat.android.ui.fragments

import androidx.fragment.app.Fragment

/** The base of the chat screen's fragments: they hear of Back before their activity closes. */
open class LiveChatFragment : Fragment() {
    /** Back was pressed; returns true when the fragment handled it and the screen stays. */
    open fun onBackPressed(): Boolean = false
}
