package app.belletro.core

import java.util.Locale

/** Crockford Base32 encode/decode. Note: its alphabet omits I, L, O and U, so
 * `encode` never emits them.
 */
object Base32 {
    private const val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

    // Crockford aliases: I/L → 1 and O → 0.
    private val decodeTable: Map<Char, Int> = buildMap {
        for ((i, c) in ALPHABET.withIndex()) put(c, i)
        put('I', 1); put('L', 1)
        put('O', 0)
    }

    /** Encode [data] as Crockford Base32, grouped by [group] chars separated by '-'.
     * Pass [group] ≤ 0 to get a single unbroken string.
     */
    fun encode(data: ByteArray, group: Int = 5): String {
        var bits = 0
        var value = 0
        val sb = StringBuilder()
        for (b in data) {
            // value is never cleared; old bits shift off the top of the Int, and the 0x1F mask
            // reads only the newest five.
            value = (value shl 8) or (b.toInt() and 0xFF)
            bits += 8
            while (bits >= 5) {
                bits -= 5
                sb.append(ALPHABET[(value ushr bits) and 0x1F])
            }
        }
        if (bits > 0) {
            // Left-align the 1–4 leftover bits and zero-fill the rest; e.g. one byte is 8 bits:
            // one char, then 3 bits shifted left by 2.
            sb.append(ALPHABET[(value shl (5 - bits)) and 0x1F])
        }
        val s = sb.toString()
        if (group <= 0) return s
        return s.chunked(group).joinToString("-")
    }

    /** Decode a Crockford Base32 string, tolerating case, `-`, spaces, newlines.
     * Throws [QuorumException] on an invalid character. Trailing bits not
     * forming a whole byte are dropped.
     */
    fun decode(string: String): ByteArray {
        // Locale-independent uppercase, then strip separators.
        val cleaned = string.uppercase(Locale.ROOT)
            .replace("-", "")
            .replace(" ", "")
            .replace("\n", "")
        val out = ArrayList<Byte>()
        var bits = 0
        var value = 0
        for (c in cleaned) {
            val nibble = decodeTable[c]
                ?: throw QuorumException(QuorumError.INVALID_SHARE_DATA)
            value = (value shl 5) or nibble
            bits += 5
            // At most one byte completes per character, since 5 new bits on top of fewer than 8
            // never reach 16.
            if (bits >= 8) {
                bits -= 8
                out.add(((value ushr bits) and 0xFF).toByte())
            }
        }
        // Leftover bits are encode's zero fill; e.g. 2 chars give 10 bits, which is one byte.
        return out.toByteArray()
    }
}
