/*
 * Checks two pieces of Message logic. One is how an attachment's type is chosen from its MIME
 * type, its file extension and its file name. The other is how a field validation combines a named
 * format, a regex and a length limit.
 */
package com.zoho.livechat.android.modules.messages.domain.entities

import com.zoho.livechat.android.modules.messages.domain.entities.Message.Attachment.AttachmentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageTest {

    @Test
    fun attachmentTypeComesFromMimeTypeElseExtensionAndVoiceNotesFromTheRecorderName() {
        // This line and the next share the audio/mpeg type, so only the file name differs: a name
        // like the recorder's makes a VoiceNote, and any other name stays Audio.
        assertEquals(AttachmentType.VoiceNote, Message.Attachment(contentType = "audio/mpeg", fileName = "Voice_note.mp3").getAttachmentType())
        assertEquals(AttachmentType.Audio, Message.Attachment(contentType = "audio/mpeg", fileName = "song.mp3").getAttachmentType())
        // With no content type the .mp4 extension decides; on the next line a given content type
        // wins over the .png extension, so a PDF stays File.
        assertEquals(AttachmentType.Video, Message.Attachment(fileName = "clip.mp4").getAttachmentType())
        assertEquals(AttachmentType.File, Message.Attachment(contentType = "application/pdf", fileName = "a.png").getAttachmentType())
    }

    @Test
    fun validationChecksFormatRegexAndLength() {
        val email = Message.Meta.Validation(format = "email", error = "Invalid email")
        // The surrounding spaces still pass, so the email format is checked on the trimmed text.
        assertTrue(email.validate(" ann@example.com "))
        assertFalse(email.validate("ann@"))
        // Three capitals meet both the regex and the three-character limit, while lowercase fails
        // the regex even at the right length.
        val code = Message.Meta.Validation(regex = "[A-Z]{3}", maxLength = 3)
        assertTrue(code.validate("ABC"))
        assertFalse(code.validate("abc"))
    }
}
