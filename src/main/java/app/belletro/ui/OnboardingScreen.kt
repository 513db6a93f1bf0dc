/*
 * Shows a five-page first-run tutorial in a horizontal pager, with a dot row and one
 * context-dependent button fixed below it. The caller's onFinished runs only from the button on
 * the last page. Page 3 can split a typed or default phrase with Quorum.split. Its secret, result
 * and error are held here in OnboardingScreen, so the bottom button can switch between creating
 * the sample and moving on. The concept page keeps its own demo state, while the language page
 * reads and sets the AppCompat application locales directly.
 */
package app.belletro.ui

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.os.LocaleListCompat
import app.belletro.R
import app.belletro.core.Quorum
import app.belletro.core.Share
import app.belletro.model.CardPdf
import app.belletro.model.QuorumSessionViewModel
import app.belletro.model.ShareArtifacts
import app.belletro.model.Sharing
import app.belletro.ui.split.QTextField
import kotlinx.coroutines.launch

/**
 * As a data class, entries are equal only when both tag and name match.
 */
private data class OBLanguage(val tag: String, val name: String)

/**
 * List order is display order; each tag goes to LocaleListCompat.forLanguageTags, and LanguagePage
 * matches the current locale against these tags by prefix.
 */
private val obLanguages = listOf(
    OBLanguage("en", "English"), OBLanguage("es", "Español"), OBLanguage("de", "Deutsch"),
    OBLanguage("fr", "Français"), OBLanguage("ja", "日本語"), OBLanguage("pt-BR", "Português (Brasil)"),
)

/**
 * Paged first-run tutorial: welcome, language choice, the threshold concept, a sample
 * generation and a finish page. Pager + a dot indicator + the primary button
 * ("Get started" → "Continue"); the final page calls [onFinished].
 */
@Composable
fun OnboardingScreen(onFinished: () -> Unit) {
    /**
     * Must equal the number of branches in the page when (0 to 4); it also sets the dot count and
     * decides which page is last.
     */
    val pageCount = 5
    val pager = rememberPagerState(initialPage = 0, pageCount = { pageCount })
    val scope = rememberCoroutineScope()

    // Sample generation state (page index 3).
    var sampleSecret by remember { mutableStateOf("") }
    /**
     * An empty list means "not generated yet". It picks GeneratePage's input or result mode and
     * whether the bottom button reads create or continue.
     */
    var sample by remember { mutableStateOf<List<Share>>(emptyList()) }
    var sampleError by remember { mutableStateOf<String?>(null) }
    /**
     * Both strings are resolved during composition because stringResource is composable, while
     * generate() runs later from click handlers that cannot call it.
     */
    val tooLarge = stringResource(R.string.ob_gen_too_large)
    val couldnt = stringResource(R.string.ob_gen_couldnt)

    // Splits the typed secret (or a placeholder phrase) into a 3-of-5 sample.
    fun generate() {
        // Clears any earlier message so a successful retry does not keep showing the old error.
        sampleError = null
        // An empty field falls back to the same phrase shown in the text field. Kotlin's
        // toByteArray encodes UTF-8, so the fallback is 28 bytes.
        val bytes = sampleSecret.ifEmpty { "correct horse battery staple" }.toByteArray()
        // The limit is checked in bytes, not characters, so non-ASCII text reaches it sooner. On
        // failure the previous sample stays as it was.
        if (bytes.size > QuorumSessionViewModel.MAX_SECRET_BYTES) {
            sampleError = tooLarge
            return
        }
        // Any exception from the split shows the generic message; sample is assigned only on
        // success.
        try {
            sample = Quorum.split(bytes, 3, 5)
        } catch (e: Exception) {
            sampleError = couldnt
        }
    }

    /**
     * The pager takes all height left over by weight(1f), so the dots and button stay pinned at
     * the bottom on every page.
     */
    Column(Modifier.fillMaxSize().background(Palette.ink)) {
        HorizontalPager(state = pager, modifier = Modifier.weight(1f)) { page ->
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp),
            ) {
                when (page) {
                    0 -> WelcomePage()
                    1 -> LanguagePage()
                    2 -> ConceptPage()
                    // GeneratePage gets only values and callbacks; all sample state lives in
                    // OnboardingScreen, where the bottom button also reads it.
                    3 -> GeneratePage(
                        sampleSecret, { sampleSecret = it }, sample, sampleError,
                        onGenerate = { generate() },
                        onReset = { sample = emptyList(); sampleError = null },
                    )
                    4 -> FinishPage()
                }
            }
        }
        Column(Modifier.padding(24.dp)) {
            // Page dots.
            Row(Modifier.align(Alignment.CenterHorizontally), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One dot per page; the dot matching pager.currentPage is drawn in brass and the
                // rest in the line colour.
                repeat(pageCount) { i ->
                    val active = i == pager.currentPage
                    Box(
                        Modifier
                            .size(8.dp)
                            .background(if (active) Palette.brass else Palette.line, CircleShape),
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
            // On page 3 with no sample yet, the main button generates instead of advancing, and
            // Skip advances without generating. Once sample is non-empty, the next branch shows
            // Continue.
            if (pager.currentPage == 3 && sample.isEmpty()) {
                PrimaryButton(stringResource(R.string.ob_gen_create)) {
                    generate()
                }
                Spacer(Modifier.height(8.dp))
                TextButton(onClick = {
                    scope.launch { pager.animateScrollToPage(pager.currentPage + 1) }
                }, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                    Text(stringResource(R.string.skip), style = QFont.ui(14), color = Palette.textMuted)
                }
            } else if (pager.currentPage < pageCount - 1) {
                PrimaryButton(
                    stringResource(if (pager.currentPage == 0) R.string.ob_get_started else R.string.continue_),
                ) {
                    scope.launch { pager.animateScrollToPage(pager.currentPage + 1) }
                }
            } else {
                // Only the last page reaches here, and only this button calls onFinished.
                PrimaryButton(stringResource(R.string.ob_start_using), onClick = onFinished)
            }
        }
    }
}

@Composable
private fun WelcomePage() {
    Spacer(Modifier.height(60.dp))
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Three of five pips filled, matching the 3-of-5 sample used later.
        QuorumPips(filled = 3, total = 5, size = 22)
    }
    Spacer(Modifier.height(32.dp))
    Text(
        stringResource(R.string.app_name),
        style = QFont.display(36, FontWeight.Bold),
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
    )
    Spacer(Modifier.height(12.dp))
    Text(
        stringResource(R.string.ob_welcome_tagline),
        style = QFont.ui(16),
        color = Palette.textMuted,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun LanguagePage() {
    // An empty locale list (app following the system) counts as "en" for the check mark.
    // toLanguageTags may join several tags with commas, and only the first one affects the prefix
    // checks below.
    val current = AppCompatDelegate.getApplicationLocales().toLanguageTags().ifEmpty { "en" }
    Text(stringResource(R.string.ob_lang_title), style = QFont.display(26))
    Spacer(Modifier.height(20.dp))
    Panel {
        // Tapping a row sets the app-wide locale through AppCompatDelegate with that row's tag;
        // the check mark follows from current on the next composition.
        obLanguages.forEachIndexed { i, lang ->
            Row(
                Modifier.fillMaxWidth()
                    .clickable { AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(lang.tag)) }
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(lang.name, style = QFont.ui(16), color = Palette.textPrimary, modifier = Modifier.weight(1f))
                // Prefix match, so "en-GB" checks English, and any "pt" locale, such as "pt-PT",
                // checks the Portuguese (Brasil) row.
                if (current.startsWith(lang.tag) || (lang.tag == "pt-BR" && current.startsWith("pt"))) {
                    Icon(Icons.Default.Check, null, tint = Palette.brass)
                }
            }
            // Dividers go only between rows, not after the last.
            if (i < obLanguages.lastIndex) HorizontalDivider(color = Palette.line)
        }
    }
    Spacer(Modifier.height(14.dp))
    Text(stringResource(R.string.ob_lang_more), style = QFont.ui(13), color = Palette.textMuted)
}

@Composable
private fun ConceptPage() {
    var total by remember { mutableIntStateOf(5) }
    var threshold by remember { mutableIntStateOf(3) }
    // Holds zero-based card indices; cleared whenever total or threshold changes so no index can
    // point past the cards.
    var lost by remember { mutableStateOf<Set<Int>>(emptySet()) }
    // For example, total 5 with lost {1, 3} gives present 3, which is safe at threshold 3; losing
    // a third card gives 2 and the lost outcome.
    val present = total - lost.size
    val safe = present >= threshold

    Text(stringResource(R.string.ob_concept_title), style = QFont.display(26))
    Spacer(Modifier.height(10.dp))
    Text(stringResource(R.string.ob_concept_intro, threshold.toString(), total.toString()), style = QFont.ui(15), color = Palette.textMuted)
    Spacer(Modifier.height(20.dp))

    // Demo panel: share glyphs (tap "loses" one) + outcome.
    Panel {
        Row(Modifier.align(Alignment.CenterHorizontally), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Tapping a card toggles its index in lost, so a lost card can be restored.
            repeat(total) { i ->
                val isLost = i in lost
                Box(
                    Modifier
                        .size(width = 34.dp, height = 46.dp)
                        .background(if (isLost) Palette.slate else Palette.parchment, RoundedCornerShape(6.dp))
                        .clickable { lost = if (isLost) lost - i else lost + i },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "${i + 1}",
                        style = QFont.display(16, FontWeight.Bold),
                        color = if (isLost) Palette.textMuted else Palette.parchmentInk,
                    )
                }
            }
        }
        Spacer(Modifier.height(18.dp))
        Text(
            stringResource(if (safe) R.string.ob_concept_safe else R.string.ob_concept_lost),
            style = QFont.ui(17, FontWeight.SemiBold),
            color = if (safe) Palette.verdigris else Palette.danger,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
        Spacer(Modifier.height(6.dp))
        val detail = if (safe) {
            // The third argument is how many more cards could still go, for example present 5
            // minus threshold 3 gives 2.
            stringResource(R.string.ob_concept_safe_detail, present.toString(), threshold.toString(), (present - threshold).toString())
        } else {
            stringResource(R.string.ob_concept_lost_detail, present.toString(), threshold.toString())
        }
        Text(detail, style = QFont.ui(13), color = Palette.textMuted, textAlign = TextAlign.Center, modifier = Modifier.align(Alignment.CenterHorizontally))
    }
    // The total stepper allows 2 to 8. Lowering it clamps threshold down to the new total, for
    // example 5 needed of 6 then total 4 gives 4 needed. Either stepper clears lost.
    Spacer(Modifier.height(16.dp))

    // Scheme steppers.
    ObStepper(stringResource(R.string.ob_concept_total), total, 2..8) { total = it; threshold = minOf(threshold, total); lost = emptySet() }
    Spacer(Modifier.height(10.dp))
    // The upper bound follows total, so threshold can never exceed it; total is at least 2, so
    // 2..total is never empty.
    ObStepper(stringResource(R.string.ob_concept_needed), threshold, 2..total) { threshold = it; lost = emptySet() }
}

/**
 * Buttons change the value by one only while it is inside the range. A value already outside range
 * is not clamped, and onChange gets the new value, leaving the caller to store it.
 */
@Composable
private fun ObStepper(title: String, value: Int, range: IntRange, onChange: (Int) -> Unit) {
    Panel {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(title, style = QFont.ui(15, FontWeight.Medium), color = Palette.textPrimary, modifier = Modifier.weight(1f))
            IconButton(onClick = { if (value > range.first) onChange(value - 1) }) {
                Icon(Icons.Default.Remove, stringResource(R.string.decrement))
            }
            Text("$value", style = QFont.mono(18, FontWeight.SemiBold), color = Palette.brass)
            IconButton(onClick = { if (value < range.last) onChange(value + 1) }) {
                Icon(Icons.Default.Add, stringResource(R.string.increment))
            }
        }
    }
}

/**
 * Has no state of its own: it shows input mode while sample is empty and result mode otherwise,
 * and reports edits, generate and reset through the callbacks.
 */
@Composable
private fun GeneratePage(
    sampleSecret: String,
    onSecretChange: (String) -> Unit,
    sample: List<Share>,
    sampleError: String?,
    onGenerate: () -> Unit,
    onReset: () -> Unit,
) {
    val context = LocalContext.current
    Text(stringResource(R.string.ob_gen_title), style = QFont.display(26))
    Spacer(Modifier.height(10.dp))

    if (sample.isEmpty()) {
        // These counts are literal strings and must match the 3-of-5 split in generate().
        Text(stringResource(R.string.ob_gen_intro, "5", "3"), style = QFont.ui(15), color = Palette.textMuted)
        Spacer(Modifier.height(20.dp))
        Panel {
            Text(stringResource(R.string.ob_gen_secret_optional), style = QFont.ui(13, FontWeight.Medium), color = Palette.textMuted)
            Spacer(Modifier.height(8.dp))
            // The phrase given here is the same one generate() falls back to when the field is
            // left empty.
            QTextField(
                sampleSecret,
                onSecretChange,
                "correct horse battery staple",
                singleLine = false,
                mono = true,
            )
        }
        Spacer(Modifier.height(10.dp))
        Text(stringResource(R.string.ob_gen_sample_note), style = QFont.ui(12), color = Palette.textMuted)
        if (sampleError != null) {
            Spacer(Modifier.height(10.dp))
            Text(sampleError, style = QFont.ui(14), color = Palette.danger)
        }
    } else {
        Text(stringResource(R.string.ob_gen_cards_recover, "5", "3"), style = QFont.ui(15), color = Palette.textMuted)
        Spacer(Modifier.height(14.dp))
        QuorumPips(filled = 3, total = 5, size = 16)
        Spacer(Modifier.height(14.dp))
        // One QR as a sample (card 1).
        val firstShare = sample.firstOrNull()
        // Keyed on the first share, so the bitmap is rebuilt only when a new sample replaces it,
        // not on every recomposition; it is null for an empty list.
        val qrBmp = remember(firstShare) { firstShare?.let { ShareArtifacts.qrBitmap(it) } }
        if (qrBmp != null) {
            Panel {
                // The code is drawn on a white rounded background with 8dp padding, at most 200dp
                // wide, whatever the dark palette around it.
                Image(
                    bitmap = qrBmp.asImageBitmap(),
                    contentDescription = null,
                    filterQuality = FilterQuality.None, // crisp QR modules
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .widthIn(max = 200.dp)
                        .fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(8.dp))
                        .padding(8.dp),
                )
                Spacer(Modifier.height(8.dp))
                Text(stringResource(R.string.ob_gen_card1_caption), style = QFont.ui(12), color = Palette.textMuted, modifier = Modifier.align(Alignment.CenterHorizontally))
            }
            Spacer(Modifier.height(14.dp))
        }
        GhostButton(stringResource(R.string.ob_gen_export_pdf), icon = Icons.Default.Share) {
            // Renders every share of the sample to one PDF titled "Sample", writes it to a
            // temporary file and opens a share sheet with the PDF MIME type.
            val bytes = CardPdf.render(sample, "Sample")
            val file = Sharing.writeTempFile(context, bytes, "BelleTro-Sample", "pdf")
            Sharing.shareFile(context, file, "application/pdf")
        }
        Spacer(Modifier.height(8.dp))
        // Reset empties sample and clears the error but keeps the typed secret, so the page
        // returns to input mode and the bottom button becomes create again.
        TextButton(onClick = onReset) { Text(stringResource(R.string.ob_gen_start_over), style = QFont.ui(14), color = Palette.textMuted) }
    }
}

@Composable
private fun FinishPage() {
    Spacer(Modifier.height(60.dp))
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // All five pips filled, unlike the three of five on the welcome page.
        QuorumPips(filled = 5, total = 5, size = 20)
    }
    Spacer(Modifier.height(28.dp))
    Text(stringResource(R.string.ob_finish_title), style = QFont.display(28))
    Spacer(Modifier.height(12.dp))
    Text(stringResource(R.string.ob_finish_body), style = QFont.ui(15), color = Palette.textMuted)
}
