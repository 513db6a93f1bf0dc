/*
 * Runs the split flow from the home button. A typed secret or a picked file goes through the
 * threshold picker into a list of cards. Each card's code is read back from its detail page and
 * fed to Quorum to check it. The tests also cover copying a code, exporting the cards as a PDF,
 * and the size guard for files one byte over the limit and far beyond it. Files are picked by
 * answering the activity's OpenDocument request with a file URI.
 */
package app.belletro

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import app.belletro.core.Quorum
import app.belletro.core.Share
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class SplitTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun click(id: Int, vararg args: Any) = rule.onNodeWithText(str(id, *args)).performScrollTo().performClick()

    /** The threshold picker's buttons in order: total -, total +, needed -, needed +, create. */
    private fun stepper(i: Int) =
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(str(R.string.threshold_total))))[i].performClick()

    /** Opens card [index] of [total], returns its shown code, and goes back to the list. */
    private fun ActivityScenario<MainActivity>.codeOfCard(index: Int, total: Int, copy: Boolean = false): String {
        // The card row reads as card i of n, so both numbers are needed to find it.
        click(R.string.g_card_of, index.toString(), total.toString())
        val code = rule.onNode(isCardCode).text()
        if (copy) {
            click(R.string.detail_copy_code)
            val clipboard = appContext.getSystemService(ClipboardManager::class.java)
            // The clipboard's first item must carry exactly the shown code.
            assertEquals(code, clipboard!!.primaryClip!!.getItemAt(0).text)
        }
        // Back returns to the card list, so the next call can open another card.
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        return code
    }

    @Test
    fun typedSecretSplitsTwoOfThreeAndAnyTwoCardsRecoverIt() {
        launchApp().use { app ->
            click(R.string.home_split_cta)
            // The first field takes the secret, the second its label.
            val fields = rule.onAllNodes(hasSetTextAction())
            fields[0].performTextReplacement("my secret phrase")
            fields[1].performTextReplacement("Wallet")
            click(R.string.splitinput_choose)
            // Without stepping, the picker makes 5 cards needing 3, as the file test shows. Two
            // total minuses give 3 and one needed minus gives 2, so the create button reads 3.
            stepper(0)
            stepper(0)
            stepper(2)
            click(R.string.threshold_create, "3")
            // One QR caption per card, three in all.
            rule.onAllNodesWithText(str(R.string.result_qr_text)).assertCountEquals(3)

            val card2 = Share.parseArmored(app.codeOfCard(2, 3, copy = true))
            assertEquals(2 to 3, card2.index to card2.total)
            // Cards 1 and 3, without card 2, are enough for a threshold of two.
            val cards = listOf(app.codeOfCard(1, 3), app.codeOfCard(3, 3)).map(Share::parseArmored)
            assertArrayEquals("my secret phrase".toByteArray(), Quorum.combine(cards))

            click(R.string.g_export_pdf)
            assertSharedPdf()
        }
    }

    @Test
    fun aPickedFileIsSplitUnderItsNameAndTheSizeGuardHolds() {
        launchApp().use { app ->
            val file = File(appContext.cacheDir, "seed.bin").apply { writeBytes(ByteArray(300) { it.toByte() }) }
            click(R.string.home_split_cta)
            pickFile(app, file)
            rule.onNodeWithText("seed.bin").assertIsDisplayed()
            rule.onNodeWithText(str(R.string.splitinput_bytes, "300")).assertIsDisplayed()
            click(R.string.splitinput_choose)
            click(R.string.threshold_create, "5")
            click(R.string.g_card_of, "1", "5")
            rule.onNodeWithText("seed.bin").assertIsDisplayed()
            val card = Share.parseArmored(rule.onNode(isCardCode).text())
            // With no stepping, the picked file gets the default threshold of 3 out of 5.
            assertEquals(3, card.threshold)

            // Three back presses leave the card detail and step back to the form that offers
            // Clear.
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            click(R.string.clear)
            // 60001 bytes is one past the limit, so the form warns and disables Choose.
            File(appContext.cacheDir, "big.bin").apply { writeBytes(ByteArray(60_001)) }.also { pickFile(app, it) }
            rule.onNodeWithText(str(R.string.splitinput_too_large)).assertIsDisplayed()
            rule.onNodeWithText(str(R.string.splitinput_choose)).assertIsNotEnabled()

            // A file far past the limit, such as a long video, is refused the same way.
            click(R.string.clear)
            // 3L shl 30 is 3 × 2^30 = 3221225472 bytes, reached by setting the length instead of
            // writing data.
            File(appContext.cacheDir, "video.mp4").apply { RandomAccessFile(this, "rw").use { it.setLength(3L shl 30) } }
                .also { pickFile(app, it) }
            rule.onNodeWithText(str(R.string.splitinput_too_large)).assertIsDisplayed()
        }
    }

    /** Answers the system picker's OpenDocument request with [file]. */
    private fun pickFile(app: ActivityScenario<MainActivity>, file: File) {
        click(R.string.splitinput_import)
        app.answer(Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(file))
    }
}
