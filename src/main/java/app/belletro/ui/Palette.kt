/*
 * Holds the app's colors as shared constants; LockScreen and QFont.display read them, so changing
 * a value here recolors every use of that name.
 */
package app.belletro.ui

import androidx.compose.ui.graphics.Color

/** The app's color palette. */
object Palette {
    val ink = Color(0xFF14161D)
    val slate = Color(0xFF1E222D)
    val slateRaised = Color(0xFF262B38)
    val line = Color(0xFF333A49)
    val parchment = Color(0xFFECE6DA)
    val parchmentInk = Color(0xFF2A2722)
    val brass = Color(0xFFC8932B)
    val verdigris = Color(0xFF4E8C7D)
    val danger = Color(0xFFB5483D)
    val textPrimary = Color(0xFFF2EFE9)
    val textMuted = Color(0xFF9AA0AD)
}
