/*
 * Draws the share-check screen from the state of a CardCheckViewModel and sends user actions back
 * to it: reset, remove by card index, and addArmored with typed text, while scanning is handed to
 * the caller through onScan. The only state kept here is showEnter, which opens and closes the
 * typed-entry dialog. The summary panel has two modes: before a threshold is known it asks for a
 * first card, and once it is known it shows pips, either the enough message or how many cards are
 * still needed, and a set fingerprint when a setID exists. Any error from the view model appears
 * under the two add buttons.
 */
package app.belletro.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.VerifiedUser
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
import app.belletro.R
import app.belletro.model.CardCheckViewModel
import app.belletro.model.ShareArtifacts
import app.belletro.ui.recover.EnterShareDialog

/**
 * Check-your-shares screen.
 *
 * Each share card is added by scanning its QR or typing its code. The quorum pips show how many
 * cards have been checked against the threshold, and each checked card is listed below.
 */
@Composable
fun CheckCardScreen(check: CardCheckViewModel, onScan: () -> Unit, onBack: () -> Unit) {
    // Read during composition so the error text further down can be resolved with a Context.
    val context = LocalContext.current
    // Remembered so it survives recomposition; the type-code button sets it, and both submit and
    // dismiss in the dialog clear it.
    var showEnter by remember { mutableStateOf(false) }

    QScreen(
        title = stringResource(R.string.nav_check), onBack = onBack,
        actions = {
            if (check.cards.isNotEmpty()) {
                // Start over appears only once at least one card is present, and it clears
                // everything through the view model.
                TextButton(onClick = { check.reset() }) {
                    Text(stringResource(R.string.check_start_over))
                }
            }
        },
    ) {
        Text(stringResource(R.string.check_title), style = QFont.display(24))
        Spacer(Modifier.height(10.dp))
        Text(
            stringResource(R.string.check_intro),
            color = Palette.textMuted,
            style = QFont.ui(15),
        )

        Spacer(Modifier.height(20.dp))
        Panel {
            // Copied into a local val so the null check smart-casts it to a non-null Int for the
            // rest of this branch.
            val threshold = check.threshold
            if (threshold != null) {
                // The filled count is capped at the threshold so extra cards never overfill the
                // row: 4 cards with a threshold of 3 gives 3 of 3 pips, and 1 card gives 1 of 3.
                QuorumPips(
                    filled = minOf(check.cards.size, threshold),
                    total = threshold,
                    size = 20,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )
                Spacer(Modifier.height(14.dp))
                // The view model's enough flag picks the branch; this code does not compare the
                // count with the threshold itself.
                if (check.enough) {
                    // Enough cards to reach the threshold.
                    Row(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Filled.Verified, null, tint = Palette.verdigris)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            stringResource(R.string.check_enough),
                            color = Palette.verdigris,
                            style = QFont.ui(16, FontWeight.SemiBold),
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    // Shows the real card count next to the threshold, so with 4 cards and a
                    // threshold of 3 both numbers appear even though the pips show 3.
                    Text(
                        stringResource(
                            R.string.check_enough_detail,
                            check.cards.size.toString(), threshold.toString(),
                        ),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = Palette.textMuted,
                        style = QFont.ui(13),
                    )
                } else {
                    Text(
                        stringResource(R.string.check_present, check.cards.size.toString(), threshold.toString()),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = Palette.textPrimary,
                        style = QFont.ui(16, FontWeight.SemiBold),
                    )
                    Spacer(Modifier.height(8.dp))
                    // The number still needed is the threshold minus the cards present, for
                    // example threshold 3 with 1 card gives 2.
                    Text(
                        stringResource(
                            R.string.check_present_detail,
                            (threshold - check.cards.size).toString(),
                        ),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = Palette.textMuted,
                        style = QFont.ui(13),
                    )
                }
                // Which share-set these cards belong to.
                check.setID?.let { id ->
                    Spacer(Modifier.height(10.dp))
                    // Shows a fingerprint derived from the set ID by ShareArtifacts instead of the
                    // raw value, and only when setID is non-null.
                    Text(
                        stringResource(R.string.g_backup_id, ShareArtifacts.setIDFingerprint(id)),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = Palette.textMuted,
                        style = QFont.mono(12),
                    )
                }
            } else {
                // Shown while no threshold is known, together with a prompt to add the first card.
                Icon(Icons.Filled.VerifiedUser, null,
                    modifier = Modifier.align(Alignment.CenterHorizontally).size(34.dp), tint = Palette.brass)
                Spacer(Modifier.height(12.dp))
                Text(
                    stringResource(R.string.check_add_first),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = Palette.textMuted,
                    style = QFont.ui(15),
                )
            }
        }

        Spacer(Modifier.height(16.dp))
        // Both add paths sit side by side with equal weight; scanning leaves this screen through
        // onScan, while typing opens the local dialog.
        Row(verticalAlignment = Alignment.Top) {
            GhostButton(
                stringResource(R.string.g_scan_qr),
                Icons.Filled.QrCodeScanner, Modifier.weight(1f),
            ) { onScan() }
            Spacer(Modifier.width(12.dp))
            GhostButton(
                stringResource(R.string.g_type_code),
                Icons.Filled.Keyboard, Modifier.weight(1f),
            ) { showEnter = true }
        }

        // Shown only while the view model holds an error, resolved to text with the Context
        // captured above and drawn in the danger colour.
        check.lastError?.let { err ->
            Spacer(Modifier.height(14.dp))
            Text(err.resolve(context), color = Palette.danger, style = QFont.ui(14))
        }

        if (check.cards.isNotEmpty()) {
            Spacer(Modifier.height(20.dp))
            Text(
                stringResource(R.string.check_checked),
                color = Palette.textMuted,
                style = QFont.ui(13, FontWeight.Medium),
            )
            Spacer(Modifier.height(10.dp))
            // Each checked card gets its own panel, drawn in the order of the view model's list.
            check.cards.forEach { card ->
                Panel {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Verified, null, tint = Palette.verdigris)
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            // The label uses the card's own index and total from the card data,
                            // not its position in the list.
                            Text(
                                stringResource(R.string.g_card_of, card.index.toString(), card.total.toString()),
                                color = Palette.textPrimary,
                                style = QFont.ui(15, FontWeight.Medium),
                            )
                            Text(
                                stringResource(R.string.check_intact),
                                color = Palette.verdigris,
                                style = QFont.ui(12),
                            )
                        }
                        // Removal passes the card's index to the view model, not its position in
                        // this list.
                        IconButton(onClick = { check.remove(card.index) }) {
                            Icon(Icons.Filled.Close, null, tint = Palette.textMuted)
                        }
                    }
                }
                Spacer(Modifier.height(10.dp))
            }
        }
    }

    // Placed after QScreen so the dialog is composed on top of the screen rather than inside its
    // scrolling content.
    if (showEnter) {
        // Submitting closes the dialog first and then hands the raw text to addArmored, so the
        // dialog closes whatever that call does with the text.
        EnterShareDialog(
            onSubmit = { text ->
                showEnter = false
                check.addArmored(text)
            },
            onDismiss = { showEnter = false },
        )
    }
}
