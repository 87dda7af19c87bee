/*
 * Checks two ImageUtils helpers under Robolectric: how a timestamp is joined into a file name, and
 * that a stream is written into the file cache's directory with its bytes intact.
 */
package com.zoho.livechat.android.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageUtilsTest {

    @Test
    fun fileNameGetsTheTimestampBeforeItsExtension() {
        assertEquals("img_100.jpg", ImageUtils.getFileName("img.jpg", 100L))
        // A name with a folder and no extension keeps only its last segment, and the suffix goes
        // at the end; a null name falls back to "file".
        assertEquals("notes_7", ImageUtils.getFileName("dir/notes", 7L))
        assertEquals("file_5", ImageUtils.getFileName(null, 5L))
    }

    @Test
    fun streamIsWrittenIntoTheLibraryFolder() {
        val file = ImageUtils.writeFileToCacheDirectory("hello".byteInputStream(), "a_1.txt")!!
        assertEquals(ImageUtils.fileCache.getDirectory(), file.parentFile)
        assertEquals("hello", file.readText())
    }
}
