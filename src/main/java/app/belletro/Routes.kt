/*
 * Defines constant route strings; every one is a fixed path except SHARE_DETAIL, whose {index}
 * placeholder shareDetail fills in.
 */
package app.belletro

/** Navigation route strings. */
object Routes {
    const val HOME = "home"
    const val SPLIT_INPUT = "split_input"
    const val SPLIT_RESULT = "split_result"
    /**
     * Keep this prefix identical to the one shareDetail builds, so that built paths match this
     * pattern.
     */
    const val SHARE_DETAIL = "share_detail/{index}"
    const val THRESHOLD = "threshold"
    const val RECOVER = "recover"
    const val RECOVER_RESULT = "recover_result"
    const val SCAN_CHECK = "scan_check"
    const val SCAN_RECOVER = "scan_recover"
    const val CHECK = "check"
    const val SETTINGS = "settings"

    /** Builds the concrete detail-route path for [index]. */
    fun shareDetail(index: Int): String = "share_detail/$index"
}
