/*
 * Tests the sharing core directly: split and combine round trips, each QuorumError at the call
 * that raises it, the two text forms of a share, and the forgiving Base32 decoder. errorOf turns a
 * QuorumException into its error and returns null when the block finishes normally. A failure that
 * never happens therefore shows up as a null in the comparison.
 */
package app.belletro.core

import app.belletro.oneCharChanged
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class QuorumTest {
    private val secret = "correct horse battery staple".toByteArray()

    private fun errorOf(block: () -> Unit): QuorumError? =
        try { block(); null } catch (e: QuorumException) { e.error }

    @Test
    fun splitThenCombineGivesTheSecretBack() {
        // With a threshold of 1 every card carries the envelope itself.
        for (card in Quorum.split(secret, 1, 3)) assertArrayEquals(secret, Quorum.combine(listOf(card)))
        val cards = Quorum.split(secret, 3, 5)
        // Any three of the five, in any order, rebuild the secret.
        assertArrayEquals(secret, Quorum.combine(listOf(cards[4], cards[1], cards[2])))
        // An empty secret survives a 2-of-2 round trip.
        assertArrayEquals(ByteArray(0), Quorum.combine(Quorum.split(ByteArray(0), 2, 2)))
    }

    @Test
    fun eachErrorArisesWhereItShould() {
        assertEquals(QuorumError.INVALID_THRESHOLD, errorOf { Quorum.split(secret, 4, 3) })
        // A total of 256 is refused even though the threshold fits within it.
        assertEquals(QuorumError.INVALID_THRESHOLD, errorOf { Quorum.split(secret, 2, 256) })
        assertEquals(QuorumError.INVALID_SHARE_DATA, errorOf { Share.parseArmored("not a card") })
        val cards = Quorum.split(secret, 2, 3)
        assertEquals(QuorumError.SHARE_CHECKSUM_FAILED, errorOf { Share.parseArmored(oneCharChanged(cards[0].armored())) })
        // A second split of the same secret gets a different set, so mixing its cards with the
        // first split's is a mismatch.
        val other = Quorum.split(secret, 2, 3)
        assertEquals(QuorumError.MISMATCHED_SET, errorOf { Quorum.combine(listOf(cards[0], other[1])) })
        assertEquals(QuorumError.INSUFFICIENT_SHARES, errorOf { Quorum.combine(listOf(cards[2])) })
        assertEquals(QuorumError.DUPLICATE_SHARE_INDEX, errorOf { Quorum.combine(listOf(cards[1], cards[1])) })
        // The shares are built directly, which skips the armored checksum, so combine reaches
        // reconstruction. An xor with any nonzero mask changes the first payload byte.
        val tampered = cards.take(2).map { c ->
            val payload = c.payload.copyOf().also { it[0] = (it[0].toInt() xor 0x5A).toByte() }
            Share(c.setID, c.threshold, c.total, c.index, payload)
        }
        assertEquals(QuorumError.RECONSTRUCTION_FAILED, errorOf { Quorum.combine(tampered) })
    }

    @Test
    fun bothTextFormsParseBackToAnEqualShare() {
        val card = Quorum.split(secret, 2, 3)[1]
        // Equality here needs Share to compare its fields, payload bytes included.
        assertEquals(card, Share.parseArmored(card.armored()))
        assertEquals(card, Share.parseQrPayload(card.qrPayload()))
    }

    @Test
    fun base32DecodeTakesLowerCaseSeparatorsAndAliases() {
        val data = byteArrayOf(0x08, 0x42, 0x10, 0x84.toByte(), 0x21)
        assertEquals("11111-111", Base32.encode(data))
        // Case, i and l read as 1, and hyphens, spaces and newlines skipped, all give the same
        // bytes as the canonical form.
        assertArrayEquals(data, Base32.decode("iLi1-l 1\nIl"))
        assertArrayEquals(Base32.decode("00000"), Base32.decode("oO0-o O"))
        assertArrayEquals(Base32.decode("ABCDE"), Base32.decode("abcde"))
    }
}
