/*
 * Turns core QuorumError values into UiMessage objects that hold a string resource id and optional
 * format arguments, so text is looked up only when a Context is at hand. Callers map an error with
 * uiMessage, then call resolve when showing it.
 */
@file:JvmName("UiMessageKt")

package app.belletro.model

import android.content.Context
import app.belletro.R
import app.belletro.core.QuorumError

/**
 * A user-facing message: a string resource plus optional format arguments,
 * resolved against a [Context] when shown.
 */
data class UiMessage(val resId: Int, val args: List<String> = emptyList()) {
    /**
     * Empty args uses the plain getString overload; otherwise the list is spread as vararg format
     * arguments.
     */
    fun resolve(context: Context): String =
        if (args.isEmpty()) context.getString(resId) else context.getString(resId, *args.toTypedArray())
}

/**
 * A when expression with no else branch must cover every QuorumError case, so a new constant won't
 * compile until it is mapped here. None of these mappings pass arguments.
 */
fun uiMessage(error: QuorumError): UiMessage = when (error) {
    QuorumError.INVALID_THRESHOLD -> UiMessage(R.string.err_invalid_threshold)
    QuorumError.INVALID_SHARE_DATA -> UiMessage(R.string.err_invalid_share)
    QuorumError.SHARE_CHECKSUM_FAILED -> UiMessage(R.string.err_share_checksum)
    QuorumError.MISMATCHED_SET -> UiMessage(R.string.err_mismatched_set)
    QuorumError.INSUFFICIENT_SHARES -> UiMessage(R.string.err_insufficient)
    QuorumError.DUPLICATE_SHARE_INDEX -> UiMessage(R.string.err_duplicate)
    QuorumError.RECONSTRUCTION_FAILED -> UiMessage(R.string.err_reconstruction)
}
