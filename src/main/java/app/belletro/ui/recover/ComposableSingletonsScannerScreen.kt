/*
 * Keeps the scanner screen's close icon as a single stored lambda that every use shares.
 */
package app.belletro.ui.recover

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Static, non-capturing content blocks used by the scanner screen. */
object ComposableSingletonsScannerScreen {
    /**
     * The white tint is fixed rather than taken from the theme, and a null contentDescription
     * leaves the icon unlabeled for accessibility.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = null, tint = Color.White)
    }
}
