/*
 * Defines the chat message model that the local store keeps as Gson JSON, together with its nested
 * parts: attachments, device-side extras and a meta block with bot cards and input rules. The
 * companion factories build local messages; createMessage derives both ids from the creation time,
 * and the other factories adjust its result with copy. Attachment.getAttachmentType works out the
 * kind of file from a mime type or a file extension. Validation.validate checks a typed answer
 * against length, format and regex rules, and CardData.Value has its own Gson adapter so a card
 * value may be a plain string or an object.
 */
package com.zoho.livechat.android.modules.messages.domain.entities

import android.util.Patterns
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type as ReflectType
import java.util.Locale

/**
 * One chat message, as the chat screen shows it and the local store keeps it (Gson JSON).
 *
 * Local messages (made on the device by the factories) use the creation time, as a string, for
 * both [id] and [uniqueID]; a server message has the server's [id] and its own [uniqueID].
 * [sender] is the visitor's annon id for the visitor's own messages (it contains "$").
 */
data class Message(
    @SerializedName("conversation_id") val conversationId: String?,
    @SerializedName("visitor_id") val visitorId: String?,
    @SerializedName("chat_id") val chatId: String,
    @SerializedName("r_chat_id") val rChatId: String? = null,
    @SerializedName("message_type") val messageType: Type,
    @SerializedName("status") val status: Status,
    @SerializedName("id") val id: String,
    @SerializedName("unique_id") val uniqueID: String = id,
    @SerializedName("content") val content: String? = null,
    /** The text sent with an attachment (its caption), which an edit can change like [content]. */
    @SerializedName("comment") val comment: String? = null,
    /** A string resource shown instead of [content] when set (local form greetings). */
    @SerializedName("content_resource_id") val contentResourceId: Int? = null,
    /** [content] with its markup resolved (extensions.parseContent). */
    @SerializedName("parsed_content") val parsedContent: String? = null,
    @SerializedName("sender") val sender: String? = null,
    @SerializedName("sender_id") val senderId: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("time") val time: Long,
    @SerializedName("client_time") val clientTime: Long = time,
    @SerializedName("server_time") val serverTime: Long = time,
    /** The order of the message in the list (defaults to [serverTime]). */
    @SerializedName("sort_time") val sortTime: Long = serverTime,
    /** The server's running number of the message in its chat; null for local messages. */
    @SerializedName("sequence_id") val sequenceId: Long? = null,
    @SerializedName("is_bot_reply") val isBotReply: Boolean = false,
    @SerializedName("is_read") val isRead: Boolean = false,
    /** Non-null only for the typing indicator row (true while the other side types). */
    @SerializedName("is_typing") val isTyping: Boolean? = null,
    @SerializedName("is_edited") val isEdited: Boolean = false,
    @SerializedName("is_deleted") val isDeleted: Boolean = false,
    @SerializedName("meta") val meta: Meta? = null,
    @SerializedName("attachment") val attachment: Attachment? = null,
    @SerializedName("extras") val extras: Extras? = null,
    /** What the visitor responded to (a suggestion, an offer, a file), sent with the message. */
    @SerializedName("responded_message") val respondedMessage: RespondedMessage? = null,
    /** The message this one quotes (a reply). */
    @SerializedName("reply_to") val replyTo: Message? = null,
    /** The id of the pre-chat form field this message belongs to. */
    @SerializedName("form_id") val formId: String? = null,
) {

    /** The message's text, as the editor puts it back into the input (the edited message's [content]). */
    val message: String?
        get() = content

    /** Sent by a bot. */
    val isBot: Boolean
        get() = isBotReply

    /** Asks for typed input through a bot input card. */
    val isInputCard: Boolean
        get() = meta?.inputCard != null

    /** A form message asking the visitor to choose a department. */
    val isDepartmentForm: Boolean
        get() = "department".equals(meta?.formType, ignoreCase = true)

    // Gson writes these constants by name, so renaming one stops stored messages of that type from
    // reading back as it.
    enum class Type {
        Text,
        Question,
        ReopenQuestion,
        InlineForm,
        Feedback,
        Image,
        Video,
        Audio,
        File,
        Article,
        WidgetFileUpload,
        Info,
        /** An operator's request for the app's logs; its row offers to share them. */
        RequestLog,
    }

    // MessagesRepository.applyMessageAnswer stores a message as Failure when the server's answer
    // to a send or edit has no data.
    enum class Status {
        Sending,
        Sent,
        Failure,
    }

    /** What a message responds to: [type] of the item, its [value] (text, file name, offer) and [id]. */
    data class RespondedMessage(
        @SerializedName("type") val type: Type?,
        @SerializedName("value") val value: Any?,
        @SerializedName("id") val id: String?,
    )

    // The server's file details. Every field is optional, so getAttachmentType has to cope with
    // any of them missing.
    data class Attachment(
        @SerializedName("file_type") val fileType: String? = null,
        @SerializedName("file_size") val fileSize: Long? = null,
        @SerializedName("file_id") val fileId: String? = null,
        @SerializedName("local_path") val localPath: String? = null,
        @SerializedName("dimension") val dimension: Dimension? = null,
        @SerializedName("content_type") val contentType: String? = null,
        @SerializedName("file_name") val fileName: String? = null,
        @SerializedName("url") val url: String? = null,
        /** A tiny Base64 image shown until the real one loads. */
        @SerializedName("blur_image") val blurImage: String? = null,
    ) {
        data class Dimension(
            @SerializedName("width") val width: Int,
            @SerializedName("height") val height: Int,
        )

        /**
         * VoiceNote is told apart from Audio only by the file name, never by the mime type.
         */
        enum class AttachmentType { Image, Video, Audio, VoiceNote, File }

        /**
         * The kind of file, from its mime type (content type, else file type), else its name's
         * extension. A recorded voice note is an audio file named "Voice_note..." as the recorder names it.
         */
        fun getAttachmentType(): AttachmentType {
            // The name falls back from fileName to fileId to the last path segment of localPath.
            // With none of them it is empty and gives no extension.
            val name = (fileName ?: fileId ?: localPath?.substringAfterLast('/')).orEmpty()
            // Only a value containing '/' counts as a mime type, so a bare value such as "image"
            // in fileType is skipped, and contentType is tried before fileType. Example:
            // contentType null, fileType "audio/mp4" and name "Voice_note_1.m4a" give the mime
            // "audio/mp4", then VoiceNote by the name.
            val mime = listOfNotNull(contentType, fileType).firstOrNull { it.contains('/') }?.lowercase(Locale.ROOT)
                ?: mimeFromExtension(name.substringAfterLast('.', "").lowercase(Locale.ROOT))
            return when {
                // A file with no usable mime type and an unlisted extension ends up here as a
                // generic file.
                mime == null -> AttachmentType.File
                mime.startsWith("image/") -> AttachmentType.Image
                mime.startsWith("video/") -> AttachmentType.Video
                // The prefix test ignores case, so "VOICE_NOTE.aac" and "voice_note.aac" both
                // count as voice notes, while "song.aac" stays Audio.
                mime.startsWith("audio/") ->
                    if (name.startsWith("voice_note", ignoreCase = true)) AttachmentType.VoiceNote else AttachmentType.Audio
                else -> AttachmentType.File
            }
        }

        /**
         * Builds a mime type from the lowercased extension, only for the listed media extensions.
         * The result, such as "image/jpg", is only ever checked by its prefix, so it need not be a
         * registered mime type.
         */
        private fun mimeFromExtension(extension: String): String? = when (extension) {
            "png", "jpg", "jpeg", "gif", "webp", "bmp", "heic" -> "image/$extension"
            "mp4", "3gp", "mkv", "webm", "mov" -> "video/$extension"
            "mp3", "wav", "aac", "m4a", "ogg", "amr" -> "audio/$extension"
            else -> null
        }
    }

    /** Device-side details of a message's file, never sent as the message content. */
    data class Extras(
        /** The file the visitor picked, uploaded from here. */
        @SerializedName("local_path") val localPath: String? = null,
        @SerializedName("file_name") val fileName: String? = null,
        @SerializedName("size") val size: Long? = null,
        /** Media duration in milliseconds (-1 when unknown). */
        @SerializedName("duration") val duration: Long? = null,
        /** [duration] as "mm:ss". */
        @SerializedName("duration_formatted") val durationFormatted: String? = null,
        @SerializedName("upload_file_type") val uploadFileType: UploadFileType? = null,
        /** Bytes of the file already on the device (a download in progress or done). */
        @SerializedName("local_file_size") val localFileSize: Long? = null,
        /** Where the file lives on the device: the picked file, or where a download was saved. */
        @SerializedName("local_file_path") val localFilePath: String? = localPath,
        /** The ids of all messages sent together with this one as one message. */
        @SerializedName("attachment_ids") val attachmentIds: List<String>? = null,
    )

    /** The message's meta: how the chat screen treats it (bot cards, forms, input rules). */
    data class Meta(
        @SerializedName("hide_input") val hideInput: Boolean? = null,
        @SerializedName("form_msg") val isFormMessage: Boolean? = null,
        /** "department" for a form message asking for the department. */
        @SerializedName("form_type") val formType: String? = null,
        /** A bot action state, e.g. "pending" while the bot works. */
        @SerializedName("action") val action: String? = null,
        /** e.g. "wait_for_user_input". */
        @SerializedName("behaviour") val behaviour: String? = null,
        @SerializedName("allow_typing") val allowTyping: Boolean? = null,
        @SerializedName("display_card") val displayCard: DisplayCard? = null,
        @SerializedName("input_card") val inputCard: InputCard? = null,
        @SerializedName("card_data") val cardData: CardData? = null,
        @SerializedName("suggestions") val suggestions: List<String>? = null,
        @SerializedName("can_hand_off") val canHandOff: Boolean? = null,
        @SerializedName("hand_off_configuration") val handOffConfiguration: HandOffConfiguration? = null,
    ) {
        // What a bot card shows. Its validation, when set, is the rule applied through
        // Validation.validate.
        data class DisplayCard(
            @SerializedName("image") val image: String? = null,
            @SerializedName("validation") val validation: Validation? = null,
            @SerializedName("elements") val elements: List<Element>? = null,
        ) {
            data class Element(
                @SerializedName("id") val id: String? = null,
                @SerializedName("image") val image: String? = null,
                @SerializedName("title") val title: String? = null,
            )
        }

        /**
         * A rule for the visitor's typed answer: [format] is one of "email", "phone", "number",
         * "url"; [regex] must match the whole answer; [error] is shown when it fails.
         */
        data class Validation(
            @SerializedName("format") val format: String? = null,
            @SerializedName("regex") val regex: String? = null,
            @SerializedName("min_length") val minLength: Int? = null,
            @SerializedName("max_length") val maxLength: Int? = null,
            @SerializedName("error") val error: String? = null,
        ) {
            /**
             * Checks the trimmed input in order: the optional inclusive length bounds, then the
             * named format through Android's Patterns, then the regex; every rule that is set must
             * pass. Example: minLength 3, format "number" and input " 12 " fail on the length of 2
             * before the format is tried.
             */
            fun validate(input: String): Boolean {
                val text = input.trim()
                if (minLength != null && text.length < minLength) return false
                if (maxLength != null && text.length > maxLength) return false
                // The format name is compared in lower case, and a null, empty or unrecognised
                // format sets no rule.
                val formatOk = when (format?.lowercase(Locale.ROOT)) {
                    null, "" -> true
                    "email" -> Patterns.EMAIL_ADDRESS.matcher(text).matches()
                    "phone" -> Patterns.PHONE.matcher(text).matches()
                    "number" -> text.toDoubleOrNull() != null
                    "url" -> Patterns.WEB_URL.matcher(text).matches()
                    else -> true
                }
                val pattern = regex
                // Regex.matches needs the whole text to match. A regex that fails to compile makes
                // the check fail instead of throwing.
                val regexOk = pattern.isNullOrEmpty() || runCatching { Regex(pattern).matches(text) }.getOrDefault(false)
                return formatOk && regexOk
            }
        }

        /** A bot card asking for typed input or files ([minimumLimit]/[maximumLimit] files, -1 when unset). */
        data class InputCard(
            @SerializedName("type") val type: String? = null,
            @SerializedName("minimum_limit") val minimumLimit: Int? = null,
            @SerializedName("maximum_limit") val maximumLimit: Int? = null,
        )

        /** The card the message carries, e.g. the responded message of a reply. */
        data class CardData(
            @SerializedName("type") val type: String? = null,
            @SerializedName("value") val value: Value? = null,
            @SerializedName("id") val id: String? = null,
        ) {
            /** A card's value: a plain text (a JSON string) or an object with an image and text. */
            @JsonAdapter(Value.Adapter::class)
            data class Value(val text: String? = null, val image: String? = null) {
                class Adapter : JsonDeserializer<Value>, JsonSerializer<Value> {
                    /**
                     * Any JSON primitive, numbers and booleans included, becomes text through
                     * asString. An object supplies its "text" and "image" keys, and anything else,
                     * such as an array or a JSON null, gives null.
                     */
                    override fun deserialize(json: JsonElement, typeOfT: ReflectType, context: JsonDeserializationContext): Value? = when {
                        json.isJsonPrimitive -> Value(text = json.asString)
                        json.isJsonObject -> json.asJsonObject.let { Value(text = it.stringOrNull("text"), image = it.stringOrNull("image")) }
                        else -> null
                    }

                    /**
                     * Writes the short string form only when there is text and no image, so a
                     * text-only value reads back the same way. Otherwise it writes an object with
                     * just the non-null keys, which is an empty object when both are null.
                     */
                    override fun serialize(src: Value, typeOfSrc: ReflectType, context: JsonSerializationContext): JsonElement =
                        if (src.image == null && src.text != null) JsonPrimitive(src.text) else JsonObject().apply {
                            src.text?.let { addProperty("text", it) }
                            src.image?.let { addProperty("image", it) }
                        }

                    /**
                     * A JSON null or a nested object under the key reads as null instead of
                     * throwing.
                     */
                    private fun JsonObject.stringOrNull(key: String): String? =
                        get(key)?.takeIf { it.isJsonPrimitive }?.asString
                }
            }
        }

        data class HandOffConfiguration(
            @SerializedName("text") val text: String? = null,
            @SerializedName("acknowledgement") val acknowledgement: String? = null,
        )
    }

    // Factories for messages made on the device; the Java annotations let Java callers use them as
    // static methods, with an overload of createMessage that leaves out respondedMessage.
    // createMessage stores an empty rChatId as null. createQuestion turns a duration in seconds
    // into milliseconds in the extras, so 7 becomes 7000. createText adds meta and formId by
    // copying the createMessage result.
    companion object {

        /**
         * A message made on the device: [time] becomes its id and unique id.
         * [rChatId] is the chat's reopen id ("" when none).
         */
        @JvmStatic
        @JvmOverloads
        fun createMessage(
            conversationId: String?,
            visitorId: String?,
            chatId: String,
            messageType: Type,
            status: Status,
            time: Long,
            rChatId: String?,
            content: String?,
            clientTime: Long,
            serverTime: Long,
            sender: String?,
            displayName: String?,
            respondedMessage: RespondedMessage? = null,
        ): Message = Message(
            conversationId = conversationId,
            visitorId = visitorId,
            chatId = chatId,
            rChatId = rChatId?.takeIf { it.isNotEmpty() },
            messageType = messageType,
            status = status,
            id = time.toString(),
            uniqueID = time.toString(),
            content = content,
            sender = sender,
            displayName = displayName,
            time = time,
            clientTime = clientTime,
            serverTime = serverTime,
            sortTime = serverTime,
            respondedMessage = respondedMessage,
        )

        /** The visitor's question that starts a chat; [duration] (seconds, when known) goes to the extras. */
        @JvmStatic
        fun createQuestion(
            conversationId: String?,
            visitorId: String?,
            chatId: String,
            messageType: Type,
            status: Status,
            time: Long,
            rChatId: String?,
            content: String?,
            clientTime: Long,
            serverTime: Long,
            sender: String?,
            displayName: String?,
            duration: Int?,
        ): Message = createMessage(
            conversationId, visitorId, chatId, messageType, status, time, rChatId, content,
            clientTime, serverTime, sender, displayName
        ).let { message ->
            if (duration != null) message.copy(extras = Extras(duration = duration * 1000L)) else message
        }

        /** A text message with its [meta], belonging to the form field [formId] when given. */
        @JvmStatic
        fun createText(
            conversationId: String?,
            visitorId: String?,
            chatId: String,
            messageType: Type,
            status: Status,
            time: Long,
            rChatId: String?,
            content: String?,
            clientTime: Long,
            serverTime: Long,
            sender: String?,
            displayName: String?,
            meta: Meta?,
            formId: String?,
        ): Message = createMessage(
            conversationId, visitorId, chatId, messageType, status, time, rChatId, content,
            clientTime, serverTime, sender, displayName
        ).copy(meta = meta, formId = formId)
    }
}
