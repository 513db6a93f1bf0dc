package app.belletro

/** In-memory lock state: whether the app is unlocked and when it was left. */
object LockState {
    /**
     * Held only in memory, so every new process starts locked.
     */
    var unlocked: Boolean = false
    var leftAt: Long? = null
}
