/*
 * Applies one fixed dark Material 3 color scheme, built from Palette colors, to everything passed
 * to BelleTroTheme; no light or dynamic scheme is chosen here.
 */
package app.belletro.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not set here, such as tertiary, keep the defaults of darkColorScheme.
 */
private val DarkScheme = darkColorScheme(
    primary = Palette.brass,
    onPrimary = Palette.ink,
    secondary = Palette.verdigris,
    background = Palette.ink,
    onBackground = Palette.textPrimary,
    surface = Palette.slate,
    onSurface = Palette.textPrimary,
    surfaceVariant = Palette.slateRaised,
    onSurfaceVariant = Palette.textMuted,
    error = Palette.danger,
    outline = Palette.line,
)

@Composable
fun BelleTroTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkScheme,
        content = content,
    )
}
