package app.belletro.core

/** Source of (cryptographically random) bytes. Injectable so tests can drive the
 * splitter with a deterministic seeded implementation.
 */
interface RandomSource {
    /**
     * Must return exactly count bytes; split draws 16, padding, then threshold − 1 bytes per
     * envelope byte.
     */
    fun nextBytes(count: Int): ByteArray
}
