/*
 * Supplies random bytes from one SecureRandom instance, and a request for zero bytes returns an
 * empty array without using the generator.
 */
package app.belletro.core

import java.security.SecureRandom

/** Production RandomSource backed by the OS CSPRNG. */
class SystemRandomSource : RandomSource {
    private val rng = SecureRandom()

    override fun nextBytes(count: Int): ByteArray {
        if (count == 0) return ByteArray(0)
        val out = ByteArray(count)
        rng.nextBytes(out)
        return out
    }
}
