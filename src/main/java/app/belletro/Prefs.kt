package app.belletro

import android.content.Context
import android.content.SharedPreferences

/** App-level preferences backed by SharedPreferences. */
object Prefs {
    /**
     * Every key below lives in this file; renaming it loses stored values.
     */
    private const val FILE = "belletro"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** Whether onboarding has been completed — false until it is set. */
    fun hasOnboarded(context: Context): Boolean =
        prefs(context).getBoolean("hasOnboarded", false)

    fun setHasOnboarded(context: Context, value: Boolean) {
        // apply() writes to disk asynchronously; reads through the same preferences see the new
        // value at once.
        prefs(context).edit().putBoolean("hasOnboarded", value).apply()
    }

    /** Whether biometric authentication is required — default ON. */
    fun requireBiometric(context: Context): Boolean =
        prefs(context).getBoolean("requireBiometric", true)

    fun setRequireBiometric(context: Context, value: Boolean) {
        prefs(context).edit().putBoolean("requireBiometric", value).apply()
    }
}
