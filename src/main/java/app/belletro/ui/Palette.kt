package app.belletro.ui

import androidx.compose.ui.graphics.Color

/** The app's color palette. */
object Palette {
    /**
     * Values are 0xAARRGGBB; every entry uses alpha FF, so all colors are fully opaque.
     */
    val Ink = Color(0xFF14161D)
    val Slate = Color(0xFF1E222D)
    val SlateRaised = Color(0xFF262B38)
    val Line = Color(0xFF333A49)
    val Parchment = Color(0xFFECE6DA)
    val ParchmentInk = Color(0xFF2A2722)
    val Brass = Color(0xFFC8932B)
    val Verdigris = Color(0xFF4E8C7D)
    val Danger = Color(0xFFB5483D)
    val TextPrimary = Color(0xFFF2EFE9)
    val TextMuted = Color(0xFF9AA0AD)
}
