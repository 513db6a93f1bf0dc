/*
 * Walks onboarding from its first page to the sample generator, then makes and exports a sample
 * backup, starts over, skips and finishes. It then checks that the finish is remembered across a
 * relaunch. A second test sends a secret one byte over 60000 and expects a refusal with no cards.
 * assertSharedPdf is shared with other tests: it reads the share-sheet intent Robolectric recorded
 * and checks the PDF it points at.
 */
package app.belletro

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun click(id: Int) = rule.onNodeWithText(str(id)).performClick()

    /** Clicks a button inside the page's scrolling content. */
    private fun clickOnPage(id: Int) = rule.onNodeWithText(str(id)).performScrollTo().performClick()

    /**
     * Get started, then two Continue pages, lead to the sample generator.
     */
    private fun toSamplePage() {
        click(R.string.ob_get_started)
        click(R.string.continue_)
        click(R.string.continue_)
        rule.onNodeWithText(str(R.string.ob_gen_title)).assertIsDisplayed()
    }

    @Test
    fun sampleSplitExportStartOverSkipAndFinish() {
        launchApp(onboarded = false).use { finishWithASample() }
        assertTrue(Prefs.hasOnboarded(appContext))
        // The relaunch takes the saved flag, so onboarding is skipped only if the finish was
        // stored.
        launchApp(onboarded = Prefs.hasOnboarded(appContext)).use {
            rule.onNodeWithText(str(R.string.home_split_cta)).assertIsDisplayed()
        }
    }

    private fun finishWithASample() {
        toSamplePage()
        // onNode needs exactly one match, so the generator page must have a single text field.
        rule.onNode(hasSetTextAction()).performTextReplacement("my sample")
        click(R.string.ob_gen_create)
        rule.onNodeWithText(str(R.string.ob_gen_card1_caption)).performScrollTo().assertIsDisplayed()

        clickOnPage(R.string.ob_gen_export_pdf)
        assertSharedPdf()

        clickOnPage(R.string.ob_gen_start_over)
        // Start over drops the generated cards, so the first card's caption leaves the tree.
        rule.onNodeWithText(str(R.string.ob_gen_card1_caption)).assertDoesNotExist()
        click(R.string.skip)
        click(R.string.ob_start_using)
        rule.onNodeWithText(str(R.string.home_split_cta)).assertIsDisplayed()
    }

    @Test
    fun aSecretOver60000BytesIsRefused() {
        launchApp(onboarded = false).use {
            toSamplePage()
            // 60001 is one byte past the 60000 limit the test name sets.
            rule.onNode(hasSetTextAction()).performTextReplacement("x".repeat(60_001))
            click(R.string.ob_gen_create)
            rule.onNodeWithText(str(R.string.ob_gen_too_large)).assertExists()
            rule.onNodeWithText(str(R.string.ob_gen_card1_caption)).assertDoesNotExist()
        }
    }
}

/** The share sheet was started for a PDF file under cache/exports, through the app's FileProvider. */
fun assertSharedPdf(): File {
    // nextStartedActivity takes the next recorded start off Robolectric's list, so this must
    // follow the export click, and a second call does not see the same intent.
    val chooser = shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    @Suppress("DEPRECATION")
    val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals("application/pdf", send.type)
    @Suppress("DEPRECATION")
    val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
    assertEquals("content", uri.scheme)
    assertEquals("app.belletro.fileprovider", uri.authority)
    // The content URI's last path segment is taken as the file name under cache/exports.
    val file = File(File(appContext.cacheDir, "exports"), uri.lastPathSegment!!)
    // copyOf(5) pads a shorter file with zeros, so a truncated file fails the check instead of
    // throwing. ISO-8859-1 turns each byte into one char.
    assertTrue(String(file.readBytes().copyOf(5), Charsets.ISO_8859_1) == "%PDF-")
    return file
}
