/*
 * Turns display names into ids made only of Unicode letters, digits and underscores.
 */
package extensions

import java.text.Normalizer
import java.util.Locale

object IdUtils {

    /**
     * An id made from a name: accents dropped, lower case, every run of other characters turned into
     * one "_" ("Ana María O'Neil" gives "ana_maria_o_neil"). A name without letters or digits gives
     * an empty id.
     */
    @JvmStatic
    fun toId(name: String?): String {
        if (name.isNullOrBlank()) return ""
        // NFD splits an accented letter into its base letter and combining marks, which \p{Mn}
        // then strips, so "í" becomes "i".
        val plain = Normalizer.normalize(name.trim(), Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "")
        // Locale.ROOT makes lower-casing the same on every device.
        return plain.lowercase(Locale.ROOT).replace(Regex("[^\\p{L}\\p{N}]+"), "_").trim('_')
    }
}
