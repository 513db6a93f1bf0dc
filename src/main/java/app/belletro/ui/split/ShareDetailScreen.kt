/*
 * Shows one card in detail: a heading built from the card's index and total (with the optional
 * label above it when given), the threshold line and pips, the QR image or a "too large" notice,
 * the armored share code, and copy and share buttons. The text shown, copied and shared all comes
 * from share.armored(). Copying goes through copySensitive, which puts a clip flagged as sensitive
 * on the clipboard and schedules a main-thread check that clears it 90 s later. The local
 * justCopied state swaps the copy button's label and icon for 1.5 s.
 */
package app.belletro.ui.split

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.belletro.R
import app.belletro.core.Share
import app.belletro.model.ShareArtifacts
import app.belletro.model.Sharing
import app.belletro.ui.GhostButton
import app.belletro.ui.Panel
import app.belletro.ui.Palette
import app.belletro.ui.QFont
import app.belletro.ui.QScreen
import app.belletro.ui.QuorumPips
import kotlinx.coroutines.delay

/** One card: its QR, its code and actions below. */
@Composable
fun ShareDetailScreen(
    share: Share,
    label: String?,
    onBack: () -> Unit,
) {
    val ctx = LocalContext.current
    // Set to true by the copy button and set back to false by the effect below; it only drives the
    // copy button's label and icon.
    var justCopied by remember { mutableStateOf(false) }
    // The effect restarts whenever justCopied changes. On true it waits 1500 ms and resets, which
    // restarts it with false and does nothing. A second tap while still true does not change the
    // key, so the running 1.5 s timer is not restarted.
    LaunchedEffect(justCopied) {
        if (justCopied) {
            delay(1500)
            justCopied = false
        }
    }

    QScreen(stringResource(R.string.g_card_of, share.index.toString(), share.total.toString()), onBack = onBack) {
        // With a non-empty label, the label becomes the large heading and the "card of" text
        // becomes a muted subline. A null or empty label makes the "card of" text the heading
        // instead.
        if (!label.isNullOrEmpty()) {
            Text(label, style = QFont.display(24))
            Spacer(Modifier.height(6.dp))
            Text(stringResource(R.string.g_card_of, share.index.toString(), share.total.toString()), style = QFont.ui(15), color = Palette.textMuted)
        } else {
            Text(stringResource(R.string.g_card_of, share.index.toString(), share.total.toString()), style = QFont.display(24))
        }
        Spacer(Modifier.height(6.dp))
        Text(stringResource(R.string.detail_any_recover, share.threshold.toString()), style = QFont.ui(15), color = Palette.textMuted)

        // How many cards it takes to recover, at a glance.
        Spacer(Modifier.height(10.dp))
        QuorumPips(filled = share.threshold, total = share.total, size = 14)

        Spacer(Modifier.height(20.dp))

        // QR — given breathing room and a clean white backdrop so it scans.
        val bmp = remember(share) { ShareArtifacts.qrBitmap(share) }
        // The bitmap is remembered per share, so it is rebuilt only when the share changes. A null
        // result falls through to the "too large" panel rather than showing an image.
        if (bmp != null) {
            Panel {
                // The white background with 8 dp padding gives the code a light margin on any
                // theme. FilterQuality.None keeps module edges sharp when scaled, and widthIn caps
                // the image at 260 dp while fillMaxWidth lets it shrink on narrow screens.
                Image(
                    bitmap = bmp.asImageBitmap(),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .align(Alignment.CenterHorizontally)
                            .widthIn(max = 260.dp)
                            .fillMaxWidth()
                            .background(Color.White, RoundedCornerShape(8.dp))
                            .padding(8.dp),
                    contentScale = ContentScale.Fit,
                    filterQuality = FilterQuality.None,
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    stringResource(R.string.detail_scan_recover),
                    style = QFont.ui(12),
                    color = Palette.textMuted,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )
            }
        } else {
            Panel { Text(stringResource(R.string.detail_too_large)) }
        }

        Spacer(Modifier.height(20.dp))

        // The share code itself.
        Panel {
            Text(stringResource(R.string.detail_share_code), style = QFont.ui(13, FontWeight.Medium), color = Palette.textMuted)
            Spacer(Modifier.height(10.dp))
            // This is the same string that the copy and share buttons hand off, so what the user
            // sees matches what leaves the app.
            Text(
                share.armored(),
                style = QFont.mono(13),
                color = Palette.textPrimary,
            )
        }

        Spacer(Modifier.height(20.dp))

        // Both buttons have weight 1f, so they split the width left after the 12 dp spacer
        // equally.
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            GhostButton(
                if (justCopied) stringResource(R.string.copied) else stringResource(R.string.detail_copy_code),
                if (justCopied) Icons.Filled.Check else Icons.Filled.ContentCopy,
                Modifier.weight(1f),
            ) {
                // The flag is set after the copy call so the "copied" state appears only once
                // copySensitive has returned without throwing.
                copySensitive(ctx, share.armored())
                justCopied = true
            }
            Spacer(Modifier.width(12.dp))
            GhostButton(stringResource(R.string.share), Icons.Filled.Share, Modifier.weight(1f)) {
                Sharing.shareText(ctx, share.armored())
            }
        }
    }
}

/**
 * Copy potentially-sensitive text to the clipboard, marked sensitive (so Android 13+
 * clip-preview suppresses it), and clear it after 90 s if it is still there.
 */
fun copySensitive(
    ctx: Context,
    text: String,
) {
    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The first argument is the clip's user-visible label; the code itself is the clip's only
    // item.
    val clip = ClipData.newPlainText("BelleTro", text)
    clip.description.extras =
        PersistableBundle().apply {
            putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
        }
    // The sensitive extra is attached before the clip is set, so it travels with the clip from the
    // start.
    cm.setPrimaryClip(clip)
    // The application context is captured so the delayed task does not keep the calling screen's
    // context alive for 90 s.
    val appCtx = ctx.applicationContext
    // This runs on the main thread after 90,000 ms, even if the screen has been closed by then.
    Handler(Looper.getMainLooper()).postDelayed({
        try {
            val manager = appCtx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Only the first item's text is compared. If the clipboard is empty or holds non-text,
            // current is null and nothing is cleared.
            val current: String? = manager.primaryClip?.getItemAt(0)?.text?.toString()
            // Only clear if the clipboard still holds what was copied here.
            if (current == text) {
                // clearPrimaryClip exists only from API 28. Below that, the clip is overwritten
                // with an empty plain-text clip instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    manager.clearPrimaryClip()
                } else {
                    manager.setPrimaryClip(ClipData.newPlainText("", ""))
                }
            }
        } catch (e: Exception) {
            // Clearing is best effort.
        }
    }, 90_000)
}
