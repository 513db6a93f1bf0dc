package app.belletro.ui.recover

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.belletro.R
import app.belletro.model.QuorumSessionViewModel
import app.belletro.ui.GhostButton
import app.belletro.ui.Palette
import app.belletro.ui.Panel
import app.belletro.ui.PrimaryButton
import app.belletro.ui.QFont
import app.belletro.ui.QScreen
import app.belletro.ui.split.copySensitive
import kotlinx.coroutines.delay

/** The rebuilt secret: text (or hex for a binary secret) behind Reveal, Copy, Save and Done. */
@Composable
fun RecoverResultScreen(
    session: QuorumSessionViewModel,
    onDone: () -> Unit,
    onBack: () -> Unit,
) {
    val ctx = LocalContext.current
    var revealed by remember { mutableStateOf(false) }
    var justCopied by remember { mutableStateOf(false) }
    LaunchedEffect(justCopied) {
        if (justCopied) {
            delay(1500)
            justCopied = false
        }
    }
    // A binary secret has no text form and is shown as hex.
    val text = session.recoveredText
    val shown = text ?: session.recoveredHex.orEmpty()
    // The system's create-document picker; the recovered bytes go into the file the user picks.
    val saveLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream"),
    ) { uri ->
        val data = session.recoveredData
        if (uri != null && data != null) ctx.contentResolver.openOutputStream(uri)?.use { it.write(data) }
    }

    QScreen(title = stringResource(R.string.recovered_nav), onBack = onBack) {
        Icon(Icons.Filled.Verified, contentDescription = null, tint = Palette.verdigris, modifier = Modifier.size(34.dp))
        Spacer(Modifier.height(12.dp))
        Text(stringResource(R.string.recovered_title), style = QFont.display(24))
        Spacer(Modifier.height(8.dp))
        Text(stringResource(R.string.recovered_rebuilt), color = Palette.textMuted, style = QFont.ui(15))
        Spacer(Modifier.height(20.dp))
        Panel {
            Text(
                stringResource(if (text != null) R.string.recovered_text_label else R.string.recovered_hex_label),
                color = Palette.textMuted,
                style = QFont.ui(13, FontWeight.Medium),
            )
            Spacer(Modifier.height(10.dp))
            Text(if (revealed) shown else "•".repeat(12), color = Palette.textPrimary, style = QFont.mono(14))
            TextButton(onClick = { revealed = !revealed }) {
                Text(stringResource(if (revealed) R.string.recovered_hide else R.string.recovered_reveal), color = Palette.brass)
            }
        }
        Spacer(Modifier.height(16.dp))
        Row {
            GhostButton(
                stringResource(if (justCopied) R.string.copied else R.string.copy),
                if (justCopied) Icons.Filled.Check else Icons.Filled.ContentCopy,
                Modifier.weight(1f),
            ) {
                copySensitive(ctx, shown)
                justCopied = true
            }
            Spacer(Modifier.width(12.dp))
            GhostButton(stringResource(R.string.recovered_save), Icons.Filled.Save, Modifier.weight(1f)) {
                saveLauncher.launch("secret")
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(stringResource(R.string.recovered_clipboard_note), color = Palette.textMuted, style = QFont.ui(12))
        Spacer(Modifier.height(24.dp))
        PrimaryButton(stringResource(R.string.done), onClick = onDone)
    }
}
