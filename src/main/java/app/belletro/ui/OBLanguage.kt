package app.belletro.ui

/**
 * Private to this file; as a data class, entries are equal only when both tag and name match.
 */
private data class OBLanguage(val tag: String, val name: String)
