package app.belletro.ui.split

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.belletro.R
import app.belletro.model.CardPdf
import app.belletro.model.QuorumSessionViewModel
import app.belletro.model.ShareArtifacts
import app.belletro.model.Sharing
import app.belletro.ui.GhostButton
import app.belletro.ui.Palette
import app.belletro.ui.Panel
import app.belletro.ui.QFont
import app.belletro.ui.QScreen
import app.belletro.ui.QuorumPips

/** The generated cards; each opens its detail, and Export PDF hands all of them to the share sheet. */
@Composable
fun SplitResultScreen(
    session: QuorumSessionViewModel,
    onShareTap: (Int) -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val shares = session.generatedShares
    QScreen(title = stringResource(R.string.result_nav), onBack = onBack) {
        shares.firstOrNull()?.let { first ->
            Panel {
                QuorumPips(filled = first.threshold, total = first.total, size = 18, modifier = Modifier.align(Alignment.CenterHorizontally))
                Spacer(Modifier.height(12.dp))
                Text(
                    stringResource(R.string.g_cards_recover, first.threshold.toString(), first.total.toString()),
                    color = Palette.textPrimary,
                    style = QFont.ui(15, FontWeight.Medium),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Spacer(Modifier.height(12.dp))
        }
        Text(stringResource(R.string.result_export_hint), color = Palette.textMuted, style = QFont.ui(13))
        Spacer(Modifier.height(16.dp))
        for (share in shares) {
            Panel(Modifier.clickable { onShareTap(share.index) }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            stringResource(R.string.g_card_of, share.index.toString(), share.total.toString()),
                            color = Palette.textPrimary,
                            style = QFont.ui(15, FontWeight.Medium),
                        )
                        Text(
                            stringResource(if (ShareArtifacts.qrFits(share)) R.string.result_qr_text else R.string.result_text_only),
                            color = Palette.textMuted,
                            style = QFont.ui(12),
                        )
                    }
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = Palette.brass)
                }
            }
            Spacer(Modifier.height(10.dp))
        }
        Spacer(Modifier.height(6.dp))
        GhostButton(stringResource(R.string.g_export_pdf), Icons.Filled.PictureAsPdf, Modifier.fillMaxWidth()) {
            val label = session.displayLabel.orEmpty()
            val bytes = CardPdf.render(shares, label)
            val file = Sharing.writeTempFile(context, bytes, "BelleTro-${label.ifEmpty { "Cards" }}", "pdf")
            Sharing.shareFile(context, file, "application/pdf")
        }
    }
}
