package app.belletro.core

/** Wraps a secret as magic ‖ big-endian length ‖ secret ‖ random padding ‖
 * SHA-256 checksum, and verifies/unwraps it again.
 */
internal object Envelope {
    val magic: ByteArray = "QPW1".toByteArray(Charsets.UTF_8)

    fun wrap(secret: ByteArray, rng: RandomSource): ByteArray {
        val len = secret.size
        val header = magic + bigEndianBytes32(len)
        val body = header + secret
        // Pad with random bytes to a 16-byte boundary; the checksum covers only header and secret.
        val pad = (16 - (body.size % 16)) % 16
        val padding = if (pad > 0) rng.nextBytes(pad) else ByteArray(0)
        val checksum = SHA256Hash.digest(magic + bigEndianBytes32(len) + secret)
        return body + padding + checksum
    }

    fun unwrap(blob: ByteArray): ByteArray {
        // Shortest accepted blob: magic, length, empty secret, checksum.
        if (blob.size < 4 + 4 + 32) throw QuorumException(QuorumError.RECONSTRUCTION_FAILED)
        if (!blob.copyOfRange(0, 4).contentEquals(magic)) {
            throw QuorumException(QuorumError.RECONSTRUCTION_FAILED)
        }
        val len = readBigEndianUInt32(blob, 4)
        // The Long sum cannot wrap for a huge len; whatever lies between the secret and the
        // checksum is treated as padding.
        if (len < 0 || len + 8L > blob.size - 32L) {
            throw QuorumException(QuorumError.RECONSTRUCTION_FAILED)
        }
        val secretStart = 8
        val secretEnd = secretStart + len
        val secret = blob.copyOfRange(secretStart, secretEnd)
        // Covers magic, length and secret only, matching wrap; padding is not checked.
        val check = SHA256Hash.digest(blob.copyOfRange(0, secretEnd))
        val stored = blob.copyOfRange(blob.size - 32, blob.size)
        if (!check.constantTimeEqual(stored)) {
            throw QuorumException(QuorumError.RECONSTRUCTION_FAILED)
        }
        return secret
    }
}
