/*
 * Builds a new TextStyle on each call from a size in sp and an optional weight. Only display sets
 * a color, Palette.textPrimary; ui and mono leave it unset, so the calling Text supplies it, as
 * LockScreen does with textMuted.
 */
package app.belletro.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Typography: a serif for display text, a sans-serif for UI and a monospace.
 */
object QFont {
    fun display(size: Int, weight: FontWeight = FontWeight.SemiBold) =
        TextStyle(fontFamily = FontFamily.Serif, fontSize = size.sp, fontWeight = weight, color = Palette.textPrimary)

    fun ui(size: Int, weight: FontWeight = FontWeight.Normal) =
        TextStyle(fontFamily = FontFamily.SansSerif, fontSize = size.sp, fontWeight = weight)

    fun mono(size: Int, weight: FontWeight = FontWeight.Normal) =
        TextStyle(fontFamily = FontFamily.Monospace, fontSize = size.sp, fontWeight = weight)
}
