/*
 * Draws a full-screen lock overlay that calls onUnlock once when it first enters composition and
 * again on each button press; the caller runs the unlock and reports failure back through failed.
 * Colors come from Palette and text sizes from QFont, so this screen shares the app's theme.
 */
package app.belletro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.belletro.R

/**
 * The lock overlay. An unlock attempt starts as soon as it is first shown; the button retries it,
 * and [failed] shows an error line above the button.
 */
@Composable
fun LockScreen(failed: Boolean, onUnlock: () -> Unit) {
    // Keyed on Unit, this runs only when the screen enters composition, not when a change to
    // failed recomposes it, so a failed attempt does not start another one by itself.
    LaunchedEffect(Unit) { onUnlock() }
    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.ink)
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The icon is decorative, so its contentDescription is null and accessibility services
        // skip it.
        Icon(Icons.Filled.Lock, contentDescription = null, tint = Palette.brass, modifier = Modifier.size(54.dp))
        Spacer(Modifier.height(24.dp))
        Text(stringResource(R.string.app_name), style = QFont.display(30))
        Spacer(Modifier.height(8.dp))
        Text(stringResource(R.string.lock_locked), color = Palette.textMuted, style = QFont.ui(15))
        Spacer(Modifier.height(40.dp))
        // The error line and its spacer are added together, so a failure pushes the button down by
        // the text height plus 16 dp.
        if (failed) {
            Text(stringResource(R.string.lock_failed), color = Palette.danger, style = QFont.ui(14))
            Spacer(Modifier.height(16.dp))
        }
        PrimaryButton(stringResource(R.string.lock_unlock), onClick = { onUnlock() })
    }
}
