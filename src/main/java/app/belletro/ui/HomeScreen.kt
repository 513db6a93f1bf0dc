/*
 * Builds the home screen: an app title and subtitle, then three stacked panels that each hand one
 * caller-supplied callback to their action row, plus a settings button in the screen's actions
 * slot. The screen holds no state of its own, and all navigation is left to the four lambdas the
 * caller passes in. All three panels share one private layout, and only the first turns on the
 * pips.
 */
package app.belletro.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallSplit
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.belletro.R

@Composable
fun HomeScreen(
    onSplit: () -> Unit,
    onRecover: () -> Unit,
    onCheck: () -> Unit,
    onSettings: () -> Unit,
) {
    // The settings button goes in the actions slot, and its content description comes from a
    // string resource so screen readers announce it.
    QScreen(eyebrow = "", actions = {
        IconButton(onClick = onSettings) { Icon(Icons.Filled.Settings, contentDescription = stringResource(R.string.cd_settings)) }
    }) {
        Text(stringResource(R.string.app_name), style = QFont.display(34, FontWeight.Bold))
        Spacer(Modifier.height(6.dp))
        Text(stringResource(R.string.home_subtitle), color = Palette.brass, style = QFont.ui(15))

        Spacer(Modifier.height(24.dp))

        // Only this panel sets showPips, while the other two keep the default of false.
        HomePanel(
            title = stringResource(R.string.home_split_title),
            body = stringResource(R.string.home_split_body),
            cta = stringResource(R.string.home_split_cta),
            icon = Icons.AutoMirrored.Filled.CallSplit,
            showPips = true,
            onClick = onSplit,
        )
        Spacer(Modifier.height(24.dp))
        HomePanel(
            title = stringResource(R.string.home_recover_title),
            body = stringResource(R.string.home_recover_body),
            cta = stringResource(R.string.home_recover_cta),
            icon = Icons.Filled.Layers,
            onClick = onRecover,
        )
        Spacer(Modifier.height(24.dp))
        HomePanel(
            title = stringResource(R.string.home_check_title),
            body = stringResource(R.string.home_check_body),
            cta = stringResource(R.string.home_check_cta),
            icon = Icons.Filled.VerifiedUser,
            onClick = onCheck,
        )
    }
}

/**
 * Stacks a title, a muted body, optional pips and a call-to-action row, and passes onClick only to
 * that row.
 */
@Composable
private fun HomePanel(
    title: String,
    body: String,
    cta: String,
    icon: ImageVector,
    showPips: Boolean = false,
    onClick: () -> Unit,
) {
    Panel {
        Text(title, style = QFont.display(21))
        Spacer(Modifier.height(10.dp))
        Text(body, color = Palette.textMuted, style = QFont.ui(15))
        // The pips are fixed at 3 filled out of 5 rather than taken from input, and their 12dp
        // spacer sits inside the condition so panels without pips get no extra gap.
        if (showPips) { Spacer(Modifier.height(12.dp)); QuorumPips(filled = 3, total = 5, size = 16) }
        Spacer(Modifier.height(16.dp))
        // The 2dp top padding adds to the 16dp spacer above, leaving 18dp between the content and
        // the row.
        BrassNavRow(text = cta, icon = icon, modifier = Modifier.padding(top = 2.dp), onClick = onClick)
    }
}
