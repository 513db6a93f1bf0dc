/*
 * Renders the recovery flow that rebuilds a secret from collected share cards. It reads all
 * progress from a QuorumSessionViewModel and sends every change back to it. RecoverScreen shows
 * progress against the threshold, the list of accepted cards and any error. It offers two ways to
 * add a card: scanning through the onScan callback, or typing a code through EnterShareDialog.
 * Typed codes go to addArmored, and once the session reports isRecovered the screen either shows a
 * result button or, right after a typed entry, calls onRecovered directly. The only local state is
 * whether the dialog is open and the dialog's own text.
 */
package app.belletro.ui.recover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.belletro.R
import app.belletro.model.QuorumSessionViewModel
import app.belletro.ui.GhostButton
import app.belletro.ui.Palette
import app.belletro.ui.Panel
import app.belletro.ui.PrimaryButton
import app.belletro.ui.QFont
import app.belletro.ui.QScreen
import app.belletro.ui.QuorumPips
import app.belletro.ui.split.QTextField

@Composable
fun RecoverScreen(
    session: QuorumSessionViewModel,
    onScan: () -> Unit,
    onRecovered: () -> Unit,
    onBack: () -> Unit,
) {
    // Context is captured here because the session error resolves its message text against a
    // Context further down.
    val ctx = LocalContext.current
    // Whether the typed-code dialog is open. It is local UI state only and returns to closed when
    // this composable leaves composition.
    var showEnter by remember { mutableStateOf(false) }
    QScreen(
        title = stringResource(R.string.nav_recover),
        onBack = onBack,
        actions = {
            if (session.collected.isNotEmpty()) {
                // The clear action appears only while at least one share is held, and resetRecover
                // discards the whole collection at once.
                TextButton(onClick = { session.resetRecover() }, content = ComposableSingletonsRecoverScreen.clearLabel)
            }
        },
    ) {
        Text(stringResource(R.string.recover_title), style = QFont.display(24))
        Spacer(Modifier.height(20.dp))

        Panel {
            // When the session reports no threshold, the else branch shows a first-card prompt
            // instead of the pips and counts.
            val needed = session.neededThreshold
            if (needed != null) {
                QuorumPips(
                    filled = session.collected.size,
                    total = needed,
                    size = 20,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )
                Spacer(Modifier.height(14.dp))
                Text(
                    stringResource(
                        R.string.recover_collected_n,
                        session.collected.size.toString(),
                        needed.toString(),
                    ),
                    color = Palette.textPrimary,
                    style = QFont.ui(15, FontWeight.Medium),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )
                // The reminder counts what is still missing: with needed 3 and one card held it
                // asks for 2 more. Once the count reaches or passes needed, the reminder
                // disappears.
                if (session.collected.size < needed) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        stringResource(
                            R.string.recover_add_more,
                            (needed - session.collected.size).toString(),
                        ),
                        color = Palette.textMuted,
                        style = QFont.ui(13),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                    )
                }
            } else {
                Icon(
                    Icons.Filled.Layers, contentDescription = null,
                    tint = Palette.brass,
                    modifier = Modifier.align(Alignment.CenterHorizontally).size(34.dp),
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    stringResource(R.string.recover_first_card), color = Palette.textMuted,
                    style = QFont.ui(15),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )
            }
        }

        Spacer(Modifier.height(16.dp))
        // The result button depends only on the session's isRecovered, so a recovery reached
        // through the scan path can still be opened from here.
        if (session.isRecovered) {
            PrimaryButton(stringResource(R.string.recover_view_result), onClick = { onRecovered() })
            Spacer(Modifier.height(16.dp))
        }
        // Both buttons take weight 1f, so they split the row width equally on either side of the
        // 12dp gap.
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            GhostButton(
                stringResource(R.string.g_scan_qr),
                Icons.Filled.QrCodeScanner,
                Modifier.weight(1f),
                onClick = { onScan() },
            )
            Spacer(Modifier.width(12.dp))
            GhostButton(
                stringResource(R.string.g_type_code),
                Icons.Filled.Keyboard,
                Modifier.weight(1f),
                onClick = { showEnter = true },
            )
        }

        // The error block is shown only while the session holds an error, and its text is resolved
        // with the Context captured at the top.
        session.recoverError?.let { err ->
            Spacer(Modifier.height(14.dp))
            Text(err.resolve(ctx), color = Palette.danger, style = QFont.ui(14))
        }

        if (session.collected.isNotEmpty()) {
            Spacer(Modifier.height(20.dp))
            Text(
                stringResource(R.string.recover_collected), color = Palette.textMuted,
                style = QFont.ui(13, FontWeight.Medium),
            )
            Spacer(Modifier.height(10.dp))
            // Each held share gets its own panel row, labelled with that share's index and total.
            for (sh in session.collected) {
                Panel {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Filled.Verified, contentDescription = null,
                            tint = Palette.verdigris,
                        )
                        Spacer(Modifier.width(12.dp))
                        Text(
                            stringResource(
                                R.string.g_card_of,
                                sh.index.toString(),
                                sh.total.toString(),
                            ),
                            color = Palette.textPrimary,
                            style = QFont.ui(15, FontWeight.Medium),
                            modifier = Modifier.weight(1f),
                        )
                        // Removal is keyed by the share's index field, not by its position in the
                        // collected list.
                        IconButton(onClick = { session.removeShare(sh.index) }, content = ComposableSingletonsRecoverScreen.deleteIcon)
                    }
                }
                Spacer(Modifier.height(10.dp))
            }
        }
    }

    // The dialog closes before the code is added, and isRecovered is read straight after
    // addArmored. onRecovered therefore fires only if the session reports recovery at that point;
    // otherwise the user stays here to see the error or the updated progress.
    if (showEnter) {
        EnterShareDialog(
            onSubmit = {
                showEnter = false
                session.addArmored(it)
                if (session.isRecovered) onRecovered()
            },
            onDismiss = { showEnter = false },
        )
    }
}

/** "Enter share code" fallback: paste/type an armored share to add to the session. */
@Composable
fun EnterShareDialog(onSubmit: (String) -> Unit, onDismiss: () -> Unit) {
    // The text state lives inside the dialog, so it starts empty each time the dialog is opened
    // again.
    var text by remember { mutableStateOf("") }
    // Dismissing the window, for example with back, calls the same onDismiss as the cancel button
    // and leaves the session untouched.
    Dialog(onDismissRequest = onDismiss) {
        Panel {
            Text(stringResource(R.string.enter_nav), color = Palette.textPrimary, style = QFont.display(20))
            Spacer(Modifier.height(10.dp))
            Text(stringResource(R.string.enter_intro), color = Palette.textMuted, style = QFont.ui(14))
            Spacer(Modifier.height(14.dp))
            // Every edit is uppercased, so the submitted code is always in upper case, whatever
            // was typed or pasted.
            QTextField(
                value = text,
                onValueChange = { text = it.uppercase() },
                placeholder = "",
                singleLine = false,
                mono = true,
                modifier = Modifier.height(150.dp),
            )
            Spacer(Modifier.height(16.dp))
            // Whitespace-only input keeps the button disabled, but the text is submitted exactly
            // as held, surrounding whitespace included.
            PrimaryButton(
                stringResource(R.string.enter_add),
                enabled = text.trim().isNotEmpty(),
                onClick = { onSubmit(text) },
            )
            Spacer(Modifier.height(8.dp))
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                TextButton(onClick = onDismiss, content = ComposableSingletonsRecoverScreen.cancelLabel)
            }
        }
    }
}
