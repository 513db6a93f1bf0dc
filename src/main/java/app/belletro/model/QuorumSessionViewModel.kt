package app.belletro.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import app.belletro.R
import app.belletro.core.Quorum
import app.belletro.core.QuorumException
import app.belletro.core.Share
import java.nio.ByteBuffer

/**
 * Owns the editable state for the Split and Recover sessions.
 */
class QuorumSessionViewModel : ViewModel() {

    // ---- Split session ----

    /** The secret's typed text. */
    var secretText by mutableStateOf("")
    /**
     * The opened file's bytes, kept *separately* from [secretText]. Takes priority in [secretData].
     */
    var importedData by mutableStateOf<ByteArray?>(null)
    var importedName by mutableStateOf<String?>(null)
    var label by mutableStateOf("")

    /**
     * Starts as 3 of 5; resetSplit restores the same pair.
     */
    var threshold by mutableStateOf(3)
    var total by mutableStateOf(5)

    var generatedShares by mutableStateOf<List<Share>>(emptyList())
        private set
    var splitError by mutableStateOf<UiMessage?>(null)

    // ---- Recover session ----

    var collected by mutableStateOf<List<Share>>(emptyList())
        private set
    var recoverError by mutableStateOf<UiMessage?>(null)
    var recoveredData by mutableStateOf<ByteArray?>(null)
        private set

    // ---- Split derived ----

    /**
     * The secret as raw bytes. An opened file's bytes take priority; otherwise the typed/pasted
     * text is UTF-8 encoded on demand. Null when there is no secret.
     */
    val secretData: ByteArray?
        get() = importedData ?: secretText.ifEmpty { null }?.toByteArray(Charsets.UTF_8)
    /**
     * A file that is opened but empty gives a non-null empty array, so it still counts as a
     * secret.
     */
    val hasSecret: Boolean get() = secretData != null

    /** The label to embed in the backup: the user's text if set, else the imported file's name. */
    val displayLabel: String? get() = label.trim().ifEmpty { null } ?: importedName

    /**
     * The limit applies to encoded bytes, so multi-byte UTF-8 characters count for more than one
     * each.
     */
    val secretTooLarge: Boolean get() = (secretData?.size ?: 0) > MAX_SECRET_BYTES
    /**
     * Mirrors the checks in split() so the UI can disable the action before those errors occur.
     */
    val canSplit: Boolean
        get() = hasSecret && !secretTooLarge && threshold in 2..total && total <= 16

    /** Keep `total` and `threshold` in their legal ranges. */
    fun clampThresholds() {
        total = total.coerceIn(2, 16)
        // total is clamped first so threshold's upper bound is the legal total; total 20 and
        // threshold 18 become 16 and 16.
        threshold = threshold.coerceIn(2, total)
    }

    fun split() {
        // Clears earlier output so a failed split never leaves stale shares on screen.
        splitError = null
        generatedShares = emptyList()
        val data = secretData
        if (data == null) { splitError = UiMessage(R.string.session_add_secret); return }
        if (data.size > MAX_SECRET_BYTES) { splitError = UiMessage(R.string.splitinput_too_large); return }
        try {
            generatedShares = Quorum.split(data, threshold, total)
        } catch (e: QuorumException) {
            splitError = uiMessage(e.error)
        } catch (t: Exception) {
            splitError = UiMessage(R.string.session_couldnt_shares)
        }
    }

    /** Drop the opened file. */
    fun clearImportedSecret() { importedData = null; importedName = null }

    /** Return the split session to its initial state. */
    fun resetSplit() {
        secretText = ""; clearImportedSecret(); label = ""
        generatedShares = emptyList(); splitError = null
        threshold = 3; total = 5
    }

    // ---- Recover derived ----

    val neededThreshold: Int? get() = collected.firstOrNull()?.threshold
    val totalInSet: Int? get() = collected.firstOrNull()?.total
    val isRecovered: Boolean get() = recoveredData != null

    /** Parse an armored share and attempt recovery. */
    fun addArmored(text: String) {
        val t = text.trim()
        if (t.isEmpty()) return
        try {
            add(Share.parseArmored(t))
        } catch (e: QuorumException) {
            recoverError = uiMessage(e.error)
        } catch (e: Exception) {
            recoverError = UiMessage(R.string.recover_not_share)
        }
    }

    /**
     * Parse a QR-scanned payload. Tries the compact QR form first, then the armored form.
     * A foreign QR code yields a friendly message rather than the decoder's error.
     */
    fun addScanned(text: String) {
        val t = text.trim()
        if (t.isEmpty()) return
        // The compact QR form is tried first; both parse errors are swallowed so any foreign code
        // gets the same message.
        val parsed = runCatching { Share.parseQrPayload(t) }.getOrNull()
            ?: runCatching { Share.parseArmored(t) }.getOrNull()
        if (parsed == null) {
            recoverError = UiMessage(R.string.recover_not_qr)
            return
        }
        add(parsed)
    }

    private fun add(share: Share) {
        recoverError = null
        val set = collected.firstOrNull()
        // setID is compared with contentEquals because == on arrays compares references.
        if (set != null && !share.setID.contentEquals(set.setID)) {
            recoverError = UiMessage(R.string.err_mismatched_set); return
        }
        // A repeated index is refused even when its content differs.
        if (collected.any { it.index == share.index }) {
            recoverError = UiMessage(R.string.recover_already, listOf(share.index.toString())); return
        }
        // The list is kept ordered by index so the display order does not depend on the order of
        // arrival.
        collected = (collected + share).sortedBy { it.index }
        attemptCombine()
    }

    fun removeShare(index: Int) {
        collected = collected.filterNot { it.index == index }
        // A removal may drop the set below threshold, so the old result is cleared and then
        // recombination is tried again with the shares that remain.
        recoveredData = null
        recoverError = null
        attemptCombine()
    }

    private fun attemptCombine() {
        val needed = neededThreshold ?: return
        // Combining starts only once the threshold is met; every collected share is passed, even
        // when there are more than needed.
        if (collected.size < needed) return
        try {
            recoveredData = Quorum.combine(collected)
        } catch (e: QuorumException) {
            recoverError = uiMessage(e.error)
        } catch (e: Exception) {
            recoverError = UiMessage(R.string.recover_couldnt)
        }
    }

    fun resetRecover() {
        collected = emptyList()
        recoverError = null
        recoveredData = null
    }

    /**
     * The recovered secret decoded as text. Uses a *checked* decoder so a binary secret yields null
     * instead of being silently mangled by U+FFFD replacement; callers fall back to the hex view.
     */
    val recoveredText: String?
        get() {
            val d = recoveredData ?: return null
            return try {
                // newDecoder() reports malformed input as an exception, which the catch below
                // turns into null.
                Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(d)).toString()
            } catch (e: Exception) {
                null
            }
        }
    /**
     * The recovered secret as lowercase hex.
     */
    val recoveredHex: String?
        get() = recoveredData?.joinToString("") { "%02x".format(it.toInt() and 0xff) }

    companion object {
        const val MAX_SECRET_BYTES = 60_000
    }
}
