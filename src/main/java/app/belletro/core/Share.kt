/*
 * Builds and parses the binary envelope for one share card, so a raw share can be printed and
 * later read back with its set membership and integrity checked. The field constructor assembles
 * the header, the payload and a truncated SHA-256 checksum. The byte constructor rejects any
 * mismatch in size, magic, version or checksum before it exposes a field. armored and qrPayload
 * render rawData as Base32 or Base64, and the companion parsers feed the decoded bytes back
 * through the byte constructor, so every text-sourced Share gets the same validation.
 */
package app.belletro.core

import java.io.Serializable
import java.util.Base64

/**
 * One word card = one share. A self-checking, self-identifying envelope around a raw
 * Shamir share:
 *
 * ```
 * "QPS1" | version(1) | setID(16) | threshold(1) | total(1) | index(1)
 *        | payloadLength(2) | payload | SHA-256(all preceding)[0..<4]
 * ```
 *
 * The setID groups the cards of one backup; index, threshold and total describe the
 * card's place in the set; the checksum catches transcription errors.
 */
class Share : Serializable {
    val setID: ByteArray
    val threshold: Int
    val total: Int
    val index: Int
    internal val payload: ByteArray
    val rawData: ByteArray

    /** Wraps a raw Shamir share. */
    constructor(
        setID: ByteArray,
        threshold: Int,
        total: Int,
        index: Int,
        payload: ByteArray,
    ) {
        // Fields go in header order, and toByte keeps only the low byte of threshold, total and
        // index, so only values from 0 to 255 read back unchanged.
        val body = MAGIC + byteArrayOf(1) + setID +
            byteArrayOf(threshold.toByte(), total.toByte(), index.toByte()) +
            bigEndianBytes16(payload.size) + payload
        // The checksum covers every earlier byte, magic and version included, so any altered
        // header byte also fails on parsing.
        val checksum = SHA256Hash.digest(body).copyOfRange(0, CHECKSUM_SIZE)
        this.setID = setID.copyOf()
        this.threshold = threshold
        this.total = total
        this.index = index
        this.payload = payload
        this.rawData = body + checksum
    }

    /** Parses and fully validates a binary share card scanned from paper. */
    constructor(rawData: ByteArray) {
        // Too short to hold the fixed header and the checksum.
        if (rawData.size < HEADER_FIXED_SIZE + CHECKSUM_SIZE) {
            throw QuorumException(QuorumError.INVALID_SHARE_DATA)
        }
        if (!rawData.copyOfRange(0, 4).contentEquals(MAGIC)) {
            // Wrong recognition string means this isn't meant as BelleTro card.
            throw QuorumException(QuorumError.INVALID_SHARE_DATA)
        }
        val version = rawData[4].toInt() and 0xFF
        if (version != VERSION) {
            // Only version one is defined.
            throw QuorumException(QuorumError.INVALID_SHARE_DATA)
        }

        // Offsets follow the fixed header: 4 magic bytes, 1 version byte and 16 setID bytes, then
        // threshold, total and index at 21 to 23 and the two-byte payload length at 24, ending at
        // 26.
        val setID = rawData.copyOfRange(5, 21)
        val threshold = rawData[21].toInt() and 0xFF
        val total = rawData[22].toInt() and 0xFF
        val index = rawData[23].toInt() and 0xFF
        val payloadLength = rawData.readBigEndianUInt16(24)
        // For example, a 33-byte payload needs exactly 26 + 33 + 4 = 63 bytes, so trailing extra
        // bytes are rejected as well as missing ones.
        val expectedSize = HEADER_FIXED_SIZE + payloadLength + CHECKSUM_SIZE
        if (rawData.size != expectedSize) {
            // The length is self-describing, so mismatch (truncation) is rejected too.
            throw QuorumException(QuorumError.INVALID_SHARE_DATA)
        }

        // With that 33-byte payload, bytes 0 to 58 are checksummed and bytes 59 to 62 hold the
        // stored checksum.
        val signedEnd = HEADER_FIXED_SIZE + payloadLength
        val signedBytes = rawData.copyOfRange(0, signedEnd)
        val storedChecksum = rawData.copyOfRange(signedEnd, rawData.size)
        val actualChecksum = SHA256Hash.digest(signedBytes).copyOfRange(0, CHECKSUM_SIZE)
        if (!actualChecksum.constantTimeEqual(storedChecksum)) {
            // A checksum mismatch means at least one error in rawData.
            throw QuorumException(QuorumError.SHARE_CHECKSUM_FAILED)
        }

        this.setID = setID
        this.threshold = threshold
        this.total = total
        this.index = index
        this.payload = rawData.copyOfRange(HEADER_FIXED_SIZE, signedEnd)
        this.rawData = rawData.copyOf()
    }

    /** Base32 text for handwriting. */
    fun armored(): String = Base32.encode(rawData)

    /** Base64 text for QR codes. */
    fun qrPayload(): String = Base64.getEncoder().encodeToString(rawData)

    /**
     * Equality and hashing use only the encoded bytes, so two shares are equal exactly when every
     * field, the payload and the checksum match.
     */
    override fun equals(other: Any?): Boolean =
        other is Share && rawData.contentEquals(other.rawData)

    override fun hashCode(): Int = rawData.contentHashCode()

    companion object {
        const val VERSION = 1
        const val CHECKSUM_SIZE = 4
        const val HEADER_FIXED_SIZE = 26

        val MAGIC: ByteArray = "QPS1".toByteArray(Charsets.UTF_8)

        /** Parses a Base32 text form (the "type it back in" fallback). */
        @JvmStatic
        fun parseArmored(armored: String): Share = Share(Base32.decode(armored))

        /** Parses the Base64 payload decoded from a scanned QR code. */
        @JvmStatic
        fun parseQrPayload(qrPayload: String): Share {
            val data = try {
                Base64.getDecoder().decode(qrPayload)
            } catch (e: IllegalArgumentException) {
                // Malformed Base64 is reported as the same error as a malformed card, so callers
                // handle only QuorumException.
                throw QuorumException(QuorumError.INVALID_SHARE_DATA)
            }
            return Share(data)
        }
    }
}
