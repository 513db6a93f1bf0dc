/*
 * Builds the settings screen as four titled panels inside QScreen: language, security, open source
 * and about. Language rows switch the app-wide locale through AppCompatDelegate and mark the
 * active one by comparing locale tags. The biometric switch writes both the caller-owned
 * MutableState and Prefs, so the screen and the stored setting change together. The private
 * SectionTitle and LinkRow helpers give every section the same heading and clickable row layout.
 */
package app.belletro.ui

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.os.LocaleListCompat
import app.belletro.Prefs
import app.belletro.R

/**
 * Opened in an external viewer by an ACTION_VIEW intent from the open-source panel.
 */
private const val CORE_GITHUB = "https://git.example/sample-dev/BelleTroCore"

/** One language choice: a locale tag and its display name. */
private data class LanguageOption(val tag: String, val name: String)

/**
 * List order is row order on screen. Each tag is handed unchanged to
 * LocaleListCompat.forLanguageTags when its row is tapped.
 */
private val languages = listOf(
    LanguageOption("en", "English"),
    LanguageOption("es", "Español"),
    LanguageOption("de", "Deutsch"),
    LanguageOption("fr", "Français"),
    LanguageOption("ja", "日本語"),
    LanguageOption("pt-BR", "Português (Brasil)")
)

@Composable
fun SettingsScreen(requireBiometric: MutableState<Boolean>, onReplayIntro: () -> Unit, onBack: () -> Unit) {
    val ctx = LocalContext.current
    /**
     * With no per-app locale set, the tag list is empty and ifEmpty falls back to "en", so English
     * shows as checked. When several tags are joined, only the start of the string is matched
     * below.
     */
    val current = AppCompatDelegate.getApplicationLocales().toLanguageTags().ifEmpty { "en" }

    QScreen(stringResource(R.string.set_title), onBack) {
        // ── Language ──
        SectionTitle(stringResource(R.string.set_language))
        Panel {
            languages.forEachIndexed { i, option ->
                Row(
                    Modifier.fillMaxWidth()
                        .clickable { AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(option.tag)) }
                        .padding(vertical = 13.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(option.name, color = Palette.textPrimary, style = QFont.ui(16), modifier = Modifier.weight(1f))
                    // Prefix matching lets a regional tag such as "es-MX" check "es". The second
                    // clause checks the pt-BR row for any Portuguese tag, for example "pt-PT",
                    // which would not start with "pt-BR".
                    if (current.startsWith(option.tag) || (option.tag == "pt-BR" && current.startsWith("pt"))) {
                        Icon(Icons.Filled.Check, null, tint = Palette.brass)
                    }
                }
                // Draws dividers only between rows, so the six options get five dividers.
                if (i < languages.lastIndex) HorizontalDivider(color = Palette.line)
            }
        }
        Spacer(Modifier.height(22.dp))

        // ── Security ──
        SectionTitle(stringResource(R.string.set_security))
        Panel {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.set_require_bio), color = Palette.textPrimary,
                    style = QFont.ui(16), modifier = Modifier.weight(1f))
                // The toggle updates the shared state first, so the switch redraws at once, then
                // saves the choice with Prefs under this screen's context.
                Switch(
                    checked = requireBiometric.value,
                    onCheckedChange = { on ->
                        requireBiometric.value = on
                        Prefs.setRequireBiometric(ctx, on)
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Palette.ink,
                        checkedTrackColor = Palette.brass
                    )
                )
            }
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.set_require_bio_sub), color = Palette.textMuted, style = QFont.ui(13))
        }
        Spacer(Modifier.height(22.dp))

        // ── Open source ──
        SectionTitle(stringResource(R.string.set_opensource))
        Panel {
            LinkRow(
                icon = Icons.Filled.Code,
                title = stringResource(R.string.set_core_repo),
                subtitle = stringResource(R.string.set_core_repo_sub),
                onClick = {
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(CORE_GITHUB)))
                }
            )
        }
        Spacer(Modifier.height(22.dp))

        // ── About ──
        SectionTitle(stringResource(R.string.set_about))
        Panel {
            LinkRow(
                icon = Icons.Filled.Replay,
                title = stringResource(R.string.set_replay_intro),
                subtitle = stringResource(R.string.set_replay_intro_sub),
                onClick = onReplayIntro
            )

            HorizontalDivider(color = Palette.line)
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.set_privacy_note), color = Palette.textMuted, style = QFont.ui(13))
            Spacer(Modifier.height(12.dp))
            // getPackageInfo can throw, and versionName can be null. Either case falls back to
            // "1.0", with version code "1" when the lookup fails. getLongVersionCode returns the
            // full long version code as text.
            val (vName, vCode) = try {
                val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                (pi.versionName ?: "1.0") to PackageInfoCompat.getLongVersionCode(pi).toString()
            } catch (e: Exception) {
                "1.0" to "1"
            }
            // Both values fill the placeholders of the set_version string resource in order: name,
            // then code.
            Text(stringResource(R.string.set_version, vName, vCode),
                color = Palette.textMuted, style = QFont.mono(12))
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    // uppercase() with no locale argument uses the default locale rules.
    Text(
        text.uppercase(),
        color = Palette.brass,
        style = QFont.ui(12, FontWeight.SemiBold),
        modifier = Modifier.padding(bottom = 10.dp)
    )
}

@Composable
private fun LinkRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit
) {
    // The whole row, padding included, is the click target for onClick.
    Row(
        Modifier.fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No content description is given, so screen readers rely on the title and subtitle text.
        Icon(icon, null, tint = Palette.brass)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all width left after the icon and the 12dp spacer.
        Column(Modifier.weight(1f)) {
            Text(title, color = Palette.textPrimary, style = QFont.ui(16, FontWeight.Medium))
            Text(subtitle, color = Palette.textMuted, style = QFont.ui(13))
        }
    }
}
