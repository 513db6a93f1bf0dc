/*
 * Computes a SHA-256 digest, getting a fresh MessageDigest instance on every call.
 */
package app.belletro.core

import java.security.MessageDigest

// SHA-256 digest via java.security.MessageDigest.
internal object SHA256Hash {
    fun digest(data: ByteArray): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(data)
}
