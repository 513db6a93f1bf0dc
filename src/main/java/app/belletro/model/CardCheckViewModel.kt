/*
 * Collects scanned or typed share cards from one backup as Compose state, so a screen can show
 * which cards are checked and whether enough are present. Each input is parsed into a Share, then
 * add requires every card to match the first card's setID and to have a distinct index. Only the
 * card fields are kept, not the payload. threshold, total and setID come from the first card, so
 * they are null until one is accepted.
 */
package app.belletro.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import app.belletro.R
import app.belletro.core.QuorumError
import app.belletro.core.QuorumException
import app.belletro.core.Share

/**
 * Holds the card-check session: the scanned cards of one backup, sorted by index.
 */
class CardCheckViewModel : ViewModel() {

    data class CheckedCard(
        val index: Int,
        val total: Int,
        val threshold: Int,
        val setID: ByteArray,
    )

    var cards by mutableStateOf(listOf<CheckedCard>())
        private set

    var lastError by mutableStateOf<UiMessage?>(null)

    val threshold: Int? get() = cards.firstOrNull()?.threshold
    val total: Int? get() = cards.firstOrNull()?.total
    val setID: ByteArray? get() = cards.firstOrNull()?.setID

    /**
     * For example, with threshold 3, two cards give false and three give true; with no cards the
     * result is false.
     */
    val enough: Boolean
        get() = threshold?.let { cards.size >= it } ?: false

    fun addScanned(text: String) {
        val t = text.trim()
        if (t.isEmpty()) return
        try {
            // Text is tried as QR Base64 first and then as Base32. A checksum failure on the first
            // try ends the attempt, because the bytes already formed a card.
            add(Share.parseQrPayload(t))
        } catch (e: QuorumException) {
            if (e.error == QuorumError.SHARE_CHECKSUM_FAILED) {
                // Real card with bad handwriting — say so rather than guessing.
                lastError = uiMessage(e.error)
                return
            }
            try {
                add(Share.parseArmored(t))
            } catch (e2: QuorumException) {
                lastError = if (e2.error == QuorumError.SHARE_CHECKSUM_FAILED) {
                    uiMessage(e2.error)
                } else {
                    UiMessage(R.string.check_not_card)
                }
            }
        }
    }

    fun addArmored(text: String) {
        val t = text.trim()
        if (t.isEmpty()) return
        try {
            add(Share.parseArmored(t))
        } catch (e: QuorumException) {
            // Parser errors get their own message, and any other exception gets the generic
            // message.
            lastError = uiMessage(e.error)
        } catch (e: Exception) {
            lastError = UiMessage(R.string.check_not_look)
        }
    }

    private fun add(share: Share) {
        // Cleared first, so a successful add leaves no stale error.
        lastError = null
        cards.firstOrNull()?.let { first ->
            if (!share.setID.contentEquals(first.setID)) {
                lastError = UiMessage(R.string.check_diff_backup)
                return
            }
        }
        if (cards.any { it.index == share.index }) {
            lastError = UiMessage(R.string.check_already, listOf(share.index.toString()))
            return
        }
        cards = (cards + CheckedCard(share.index, share.total, share.threshold, share.setID))
            .sortedBy { it.index }
    }

    fun remove(index: Int) {
        cards = cards.filter { it.index != index }
        lastError = null
    }

    fun reset() {
        cards = emptyList()
        lastError = null
    }
}
