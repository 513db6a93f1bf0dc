package app.belletro.ui

/** One language choice: a locale tag and its display name. */
internal data class LanguageOption(val tag: String, val name: String)
