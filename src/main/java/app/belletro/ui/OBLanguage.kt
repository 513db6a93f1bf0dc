package app.belletro.ui

/**
 * As a data class, entries are equal only when both tag and name match.
 */
internal data class OBLanguage(val tag: String, val name: String)
