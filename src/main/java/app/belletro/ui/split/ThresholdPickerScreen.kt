/*
 * Lets the user choose how many shares to create (2 to 16) and how many of them are needed, shows
 * the choice as pips and a summary sentence, then asks the session to split. All state lives in
 * the QuorumSessionViewModel: the steppers write total and threshold back to it and then call
 * clampThresholds. The button calls split, and this screen navigates on only if the session
 * reports no error and has produced shares; otherwise the error is shown under the button.
 */
package app.belletro.ui.split

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.belletro.R
import app.belletro.model.QuorumSessionViewModel
import app.belletro.ui.Palette
import app.belletro.ui.Panel
import app.belletro.ui.PrimaryButton
import app.belletro.ui.QFont
import app.belletro.ui.QScreen
import app.belletro.ui.QuorumPips

@Composable
fun ThresholdPickerScreen(
    session: QuorumSessionViewModel,
    onSplitDone: () -> Unit,
    onBack: () -> Unit,
) {
    // The context is read during composition so that the session's split error can be turned into
    // text further down.
    val context = LocalContext.current
    QScreen(title = stringResource(R.string.nav_split), onBack = onBack) {
        Text(stringResource(R.string.threshold_title), style = QFont.display(24))

        Spacer(Modifier.height(24.dp))

        // Live quorum visualization with pips
        Panel {
            // The filled pips show the threshold and the total number of pips shows the share
            // count, so with 3 of 5 three of the five pips are filled.
            QuorumPips(
                filled = session.threshold,
                total = session.total,
                size = 22,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
            Spacer(Modifier.height(22.dp))
            // The threshold is passed twice, as the first and third format arguments, with the
            // total between them; all three are passed as strings rather than numbers.
            Text(
                text = stringResource(
                    R.string.threshold_summary,
                    session.threshold.toString(),
                    session.total.toString(),
                    session.threshold.toString(),
                ),
                color = Palette.textMuted,
                style = QFont.ui(15),
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
        }

        Spacer(Modifier.height(24.dp))

        // The total may be set from 2 to 16, and every change is followed by clampThresholds on
        // the session.
        StepperRow(
            title = stringResource(R.string.threshold_total),
            subtitle = stringResource(R.string.threshold_total_sub),
            value = session.total,
            range = 2..16,
            onChange = { session.total = it; session.clampThresholds() },
        )
        Spacer(Modifier.height(16.dp))
        // The upper bound follows the current total. With a total of 5 the range is 2..5, so the
        // plus button is disabled once the threshold reaches 5.
        StepperRow(
            title = stringResource(R.string.threshold_needed),
            subtitle = stringResource(R.string.threshold_needed_sub),
            value = session.threshold,
            range = 2..session.total,
            onChange = { session.threshold = it; session.clampThresholds() },
        )

        Spacer(Modifier.height(24.dp))

        Panel {
            Text(
                text = stringResource(R.string.threshold_tip),
                color = Palette.textMuted,
                style = QFont.ui(13),
            )
        }

        Spacer(Modifier.height(24.dp))

        PrimaryButton(
            label = stringResource(R.string.threshold_create, session.total.toString()),
            enabled = session.canSplit,
            onClick = {
                session.split()
                if (session.splitError == null && session.generatedShares.isNotEmpty()) {
                    // Navigation happens only after split leaves no error and at least one
                    // generated share, so a failed split keeps the user on this screen.
                    onSplitDone()
                }
            },
        )

        // Renders only while the session holds an error, which is resolved to text with the
        // context read above.
        session.splitError?.let {
            Spacer(Modifier.height(12.dp))
            Text(it.resolve(context), color = Palette.danger, style = QFont.ui(14))
        }
    }
}

/**
 * A labelled minus/value/plus control that moves the value by one step, only within the given
 * range; the parent decides what to store.
 */
@Composable
private fun StepperRow(
    title: String,
    subtitle: String,
    value: Int,
    range: IntRange,
    onChange: (Int) -> Unit,
) {
    Panel {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = Palette.textPrimary, style = QFont.ui(16, FontWeight.SemiBold))
                Text(subtitle, color = Palette.textMuted, style = QFont.ui(13))
            }
            // The enabled flag and the check in the click lambda both stop the value from going
            // below range.first. For example, with range 2..5 and a value of 2 the button is
            // disabled and its icon is muted.
            IconButton(
                onClick = { if (value > range.first) onChange(value - 1) },
                enabled = value > range.first,
            ) {
                Icon(
                    Icons.Filled.Remove,
                    contentDescription = null,
                    tint = if (value > range.first) Palette.brass else Palette.textMuted,
                )
            }
            Text(
                text = value.toString(),
                color = Palette.brass,
                style = QFont.mono(20, FontWeight.SemiBold),
            )
            // Mirrors the minus button at range.last. If the value is already above the range, for
            // example 6 in 2..5, only the minus button works.
            IconButton(
                onClick = { if (value < range.last) onChange(value + 1) },
                enabled = value < range.last,
            ) {
                Icon(
                    Icons.Filled.Add,
                    contentDescription = null,
                    tint = if (value < range.last) Palette.brass else Palette.textMuted,
                )
            }
        }
    }
}
