package com.zoho.livechat.android.modules.messages.ui.fragments

/**
 * The attachment flow of the chat screen (take a photo, take a screenshot, share a file).
 * ChatFragment keeps one lazily (`attachmentFlow`) but asks nothing of it: the flow's steps live in
 * the fragment itself (onClick on the attachment button, onAttachmentOptionClick, the result launchers),
 * so this type carries no members.
 */
class AttachmentFlow
