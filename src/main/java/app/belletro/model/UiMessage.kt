package app.belletro.model

import android.content.Context

/**
 * A user-facing message: a string resource plus optional format arguments,
 * resolved against a [Context] when shown.
 */
data class UiMessage(val resId: Int, val args: List<String> = emptyList()) {
    /**
     * With no args, the string is returned unformatted, so a literal % is not read as a format
     * specifier.
     */
    fun resolve(context: Context): String =
        if (args.isEmpty()) context.getString(resId) else context.getString(resId, *args.toTypedArray())
}
