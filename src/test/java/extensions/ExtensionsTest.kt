/*
 * Tests package-level helpers: text for file sizes, conversion of an id to Long, and extraction of
 * plain text from marked-up content.
 */
package extensions

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {

    @Test
    fun formatFileSizeUsesBinaryUnitsWithOneDecimal() {
        assertEquals("512 B", formatFileSize(512L))
        assertEquals("1.5 KB", formatFileSize(1536L))
        assertEquals("10 MB", formatFileSize(10485760L))
        // 50000000 / 1048576 = 47.68, shown with one decimal as 47.7; a whole value such as 10 MB
        // drops the decimal.
        assertEquals("47.7 MB", formatFileSize(50000000L))
    }

    @Test
    fun toLongValueFallsBackToTheDigitsOfTheId() {
        assertEquals(1700000000000L, "temp_1700000000000".toLongValue())
        // With no digits in the id the result is 0.
        assertEquals(0L, "abc".toLongValue())
    }

    @Test
    fun parseContentDecodesEntitiesAndDropsMarkup() {
        assertEquals("Tom & Jerry are bold", parseContent("Tom &amp; Jerry are *bold*"))
    }
}
