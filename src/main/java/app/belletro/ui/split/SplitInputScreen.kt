package app.belletro.ui.split

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.belletro.R
import app.belletro.model.QuorumSessionViewModel
import app.belletro.model.UiMessage
import app.belletro.ui.GhostButton
import app.belletro.ui.Palette
import app.belletro.ui.Panel
import app.belletro.ui.PrimaryButton
import app.belletro.ui.QFont
import app.belletro.ui.QScreen

// The first secret-handling step. Either paste a passphrase / text secret
// OR import a file (any bytes), then continue to the next step.
@Composable
fun SplitInputScreen(
    session: QuorumSessionViewModel,
    onNext: () -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current

    // Launcher for the SAF file picker — `*/*` so any kind of secret file
    // can be imported. Bytes go into session.importedData and are not shown;
    // only the file name is shown so the user knows what they imported.
    val importLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        try {
            // openInputStream returns null when the provider cannot open the document, and use
            // closes the stream afterwards. At most one byte past the size limit is read: enough
            // for the size guard below, so a very large file is never loaded whole.
            val bytes = context.contentResolver.openInputStream(uri)?.use { input ->
                val buffer = ByteArray(QuorumSessionViewModel.MAX_SECRET_BYTES + 1)
                var read = 0
                while (read < buffer.size) read += input.read(buffer, read, buffer.size - read).takeIf { it >= 0 } ?: break
                buffer.copyOf(read)
            }
            if (bytes != null) {
                session.importedData = bytes
                // A document URI's last segment can still hold '/'-separated parts, so only the
                // text after the final '/' is kept. A null segment falls back to "file".
                session.importedName = uri.lastPathSegment?.substringAfterLast('/') ?: "file"
                // Clear any typed secret so only one path is active.
                session.secretText = ""
            } else {
                session.splitError = UiMessage(R.string.splitinput_cant_read)
            }
        } catch (e: Exception) {
            session.splitError = UiMessage(R.string.splitinput_cant_read)
        }
    }

    QScreen(title = stringResource(R.string.nav_split), onBack = onBack) {
        Text(stringResource(R.string.splitinput_title), style = QFont.display(24))
        Spacer(Modifier.height(10.dp))
        Text(
            stringResource(R.string.splitinput_intro),
            style = QFont.ui(15),
            color = Palette.textMuted,
        )
        Spacer(Modifier.height(20.dp))

        // --- Source selection ---
        Panel {
            chooseSourcePanel(session)
        }
        Spacer(Modifier.height(20.dp))

        // --- Import path ---
        if (session.importedName != null) {
            Panel {
                // This branch only runs after the null check on importedName.
                importedNamePanel(session, session.importedName!!)
            }
        } else {
            Panel {
                importPromptPanel(session)
            }
            Spacer(Modifier.height(16.dp))
            GhostButton(
                label = stringResource(R.string.splitinput_import),
                icon = Icons.Filled.FileDownload,
                onClick = {
                    try {
                        // Open, never save; */* = any content.
                        importLauncher.launch(arrayOf("*/*"))
                    } catch (e: Exception) {
                        // launch throws if no app can handle OpenDocument, so the failure is shown
                        // as a message instead of crashing.
                        session.splitError = UiMessage(R.string.splitinput_cant_open)
                    }
                },
            )
        }

        Spacer(Modifier.height(16.dp))

        // Size guard: a too large secret blocks continuing past this screen.
        if (session.secretTooLarge) {
            Text(
                stringResource(R.string.splitinput_too_large),
                style = QFont.ui(14),
                color = Palette.danger,
            )
            Spacer(Modifier.height(12.dp))
        } else if (session.splitError != null) {
            Text(
                session.splitError!!.resolve(context),
                style = QFont.ui(14),
                color = Palette.danger,
            )
            Spacer(Modifier.height(12.dp))
        }

        // Continuing needs a secret from either path and is blocked while it is too large.
        PrimaryButton(
            label = stringResource(R.string.splitinput_choose),
            enabled = session.hasSecret && !session.secretTooLarge,
            onClick = onNext,
        )
    }
}

/** The typed secret. */
@Composable
private fun chooseSourcePanel(session: QuorumSessionViewModel) {
    Text(stringResource(R.string.splitinput_secret_text), style = QFont.ui(13, FontWeight.Medium), color = Palette.textMuted)
    Spacer(Modifier.height(8.dp))
    QTextField(session.secretText, { session.secretText = it }, "", singleLine = false, modifier = Modifier.height(120.dp))
}

/** The opened file: its name, its size and Clear, which drops it. */
@Composable
private fun importedNamePanel(session: QuorumSessionViewModel, name: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(name, style = QFont.ui(15, FontWeight.Medium), color = Palette.textPrimary)
            Text(
                stringResource(R.string.splitinput_bytes, (session.importedData?.size ?: 0).toString()),
                style = QFont.mono(12),
                color = Palette.textMuted,
            )
        }
        TextButton(onClick = { session.clearImportedSecret() }) { Text(stringResource(R.string.clear), color = Palette.brass) }
    }
}

/** The optional name printed on the cards; without one, an opened file's name is used. */
@Composable
private fun importPromptPanel(session: QuorumSessionViewModel) {
    Text(stringResource(R.string.splitinput_name_optional), style = QFont.ui(13, FontWeight.Medium), color = Palette.textMuted)
    Spacer(Modifier.height(8.dp))
    QTextField(session.label, { session.label = it }, stringResource(R.string.splitinput_name_placeholder), singleLine = true)
    Spacer(Modifier.height(8.dp))
    Text(stringResource(R.string.splitinput_name_hint), style = QFont.ui(12), color = Palette.textMuted)
}

/**
 * A full-width text field on a slate background with no indicator line, shared by the secret-entry
 * screens.
 */
@Composable
fun QTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    singleLine: Boolean,
    mono: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Mono text is 14 and UI text is 16.
    val ts = (if (mono) QFont.mono(14) else QFont.ui(16)).copy(color = Palette.textPrimary)
    TextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = singleLine,
        placeholder = {
            if (placeholder.isNotEmpty()) {
                Text(placeholder, style = QFont.ui(15), color = Palette.textMuted)
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .background(Palette.slate, RoundedCornerShape(10.dp)),
        textStyle = ts,
        colors = TextFieldDefaults.colors(
            focusedTextColor = Palette.textPrimary,
            unfocusedTextColor = Palette.textPrimary,
            focusedContainerColor = Palette.slate,
            unfocusedContainerColor = Palette.slate,
            cursorColor = Palette.brass,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
    )
}
