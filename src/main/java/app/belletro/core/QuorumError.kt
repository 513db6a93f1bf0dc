package app.belletro.core

/** Typed errors, each carrying a plain-language message safe to surface in the UI. */
enum class QuorumError {
    INVALID_THRESHOLD,
    INVALID_SHARE_DATA,
    SHARE_CHECKSUM_FAILED,
    MISMATCHED_SET,
    INSUFFICIENT_SHARES,
    DUPLICATE_SHARE_INDEX,
    /**
     * Envelope raises this for size, magic and checksum failures alike, so the cause is not
     * distinguished.
     */
    RECONSTRUCTION_FAILED;

    /** A plain-language message, e.g. "Threshold can't exceed the number of
     * shares." [QuorumException] supplies it as its exception message.
     */
    val message: String
        get() = when (this) {
            // split also uses this when threshold or total is below 1, or total exceeds 255.
            INVALID_THRESHOLD -> "Threshold can't exceed the number of shares."
            INVALID_SHARE_DATA -> "This doesn't look like a BelleTro share."
            SHARE_CHECKSUM_FAILED -> "This share looks damaged — re-scan or re-type it."
            MISMATCHED_SET -> "These shares are from different backups."
            INSUFFICIENT_SHARES -> "You need more shares to recover this secret."
            DUPLICATE_SHARE_INDEX -> "You added the same share twice."
            RECONSTRUCTION_FAILED -> "These shares don't form a valid backup."
        }
}
