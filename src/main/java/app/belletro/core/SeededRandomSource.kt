/*
 * Produces repeatable bytes: each SHA-256 of seed then counter adds a 32-byte block to a buffer,
 * and nextBytes serves requests from the front of that buffer, so the same seed and request
 * sequence give the same output.
 */
package app.belletro.core

import java.security.MessageDigest

/** Deterministic RandomSource for tests: SHA256(seed + counter) blocks, with a
 * 64-bit big-endian counter, drained to fill each `count`.
 */
class SeededRandomSource(private val seed: ByteArray) : RandomSource {
    private var counter: Long = 0L
    private var buffer: ByteArray = ByteArray(0)

    override fun nextBytes(count: Int): ByteArray {
        while (buffer.size < count) {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(seed)
            digest.update(counterBigEndian(counter))
            val block = digest.digest()
            buffer += block
            counter++
        }
        val out = buffer.copyOfRange(0, count)
        // Leftover bytes carry over to the next call, so two requests of 16 bytes share one
        // 32-byte block.
        buffer = buffer.copyOfRange(count, buffer.size)
        return out
    }

    private fun counterBigEndian(value: Long): ByteArray {
        val out = ByteArray(8)
        for (i in 0..7) {
            out[i] = ((value ushr (8 * (7 - i))) and 0xFFL).toByte()
        }
        return out
    }
}
