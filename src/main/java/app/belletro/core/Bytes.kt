package app.belletro.core

/** Big-endian byte helpers for the share and envelope formats. */

/** The low 16 bits of [value], most significant byte first. */
internal fun bigEndianBytes16(value: Int): ByteArray =
    byteArrayOf((value ushr 8).toByte(), value.toByte())

/** All 32 bits of [value], most significant byte first. */
internal fun bigEndianBytes32(value: Int): ByteArray =
    byteArrayOf((value ushr 24).toByte(), (value ushr 16).toByte(), (value ushr 8).toByte(), value.toByte())

/** Two bytes at [offset] as an unsigned value in 0..65535. */
internal fun ByteArray.readBigEndianUInt16(offset: Int): Int =
    ((this[offset].toInt() and 0xFF) shl 8) or (this[offset + 1].toInt() and 0xFF)

/** Four bytes at [offset] as an Int; negative when the top bit is set. */
internal fun readBigEndianUInt32(data: ByteArray, offset: Int): Int =
    (data.readBigEndianUInt16(offset) shl 16) or data.readBigEndianUInt16(offset + 2)

/** Compares the whole of both arrays whatever their contents, so timing tells nothing. */
internal fun ByteArray.constantTimeEqual(other: ByteArray): Boolean {
    if (size != other.size) return false
    var diff = 0
    for (i in indices) diff = diff or (this[i].toInt() xor other[i].toInt())
    return diff == 0
}
