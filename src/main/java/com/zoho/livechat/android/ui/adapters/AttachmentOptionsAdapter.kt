package com.zoho.livechat.android.ui.adapters

/**
 * The attachment menu's list is the same list as [OptionsAdapter] (an option's icon and title, a tap
 * reporting the position), so the name ChatFragment.onAttachmentOptionClick takes is that class.
 */
typealias AttachmentOptionsAdapter = OptionsAdapter
