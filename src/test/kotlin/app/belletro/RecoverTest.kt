/*
 * Takes typed cards through the recover form to the revealed secret, saves it to a file and
 * returns home. It also covers a binary secret shown as hex, and the error and remove paths for
 * bad cards. answer() stands in for the system file picker: it takes the activity's pending
 * request and returns a chosen URI, so it must follow the click that opened the picker.
 */
package app.belletro

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import app.belletro.core.Quorum
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecoverTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Scrolls first, so buttons below the fold can be reached.
     */
    private fun click(id: Int, vararg args: Any) = rule.onNodeWithText(str(id, *args)).performScrollTo().performClick()

    @Test
    fun twoTypedCardsRecoverTheTextWhichSavesToAFileAndDoneReturnsHome() {
        val cards = Quorum.split("the secret text".toByteArray(), 2, 3)
        launchApp().use { app ->
            click(R.string.home_recover_cta)
            // Typing card 3 before card 1 shows that order does not matter; one card of a
            // threshold of two leaves 1 more to add.
            rule.typeCard(cards[2].armored())
            rule.shows(R.string.recover_add_more, "1")
            rule.typeCard(cards[0].armored())
            // The secret stays hidden after recovery until Reveal is pressed.
            rule.onNodeWithText("the secret text").assertDoesNotExist()
            click(R.string.recovered_reveal)
            rule.shows(R.string.recovered_text_label)
            rule.onNodeWithText("the secret text").performScrollTo().assertIsDisplayed()

            val file = File(appContext.cacheDir, "saved.txt")
            click(R.string.recovered_save)
            // The CREATE_DOCUMENT request is answered with a plain file URI, and the saved bytes
            // must equal the secret exactly, with nothing added.
            app.answer(Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(file))
            assertArrayEquals("the secret text".toByteArray(), file.readBytes())

            click(R.string.done)
            rule.shows(R.string.home_recover_cta)
            click(R.string.home_recover_cta)
            // Reopening recover starts again from the first card, so nothing collected survives
            // Done.
            rule.shows(R.string.recover_first_card)
        }
    }

    @Test
    fun aBinarySecretShowsAsHex() {
        // These three bytes are expected as lowercase hex, two digits each: FF, 00 and C3 read
        // ff00c3. The value 0xFF never occurs in UTF-8.
        val cards = Quorum.split(byteArrayOf(0xFF.toByte(), 0x00, 0xC3.toByte()), 2, 2)
        launchApp().use {
            click(R.string.home_recover_cta)
            cards.forEach { rule.typeCard(it.armored()) }
            click(R.string.recovered_reveal)
            rule.shows(R.string.recovered_hex_label)
            rule.onNodeWithText("ff00c3").performScrollTo().assertIsDisplayed()
        }
    }

    @Test
    fun badCardsShowTheirMessageAndRemovingACardDropsTheCount() {
        val cards = Quorum.split("s".toByteArray(), 3, 3)
        val code = cards[1].armored()
        launchApp().use {
            click(R.string.home_recover_cta)
            rule.typeCard("HELLO WORLD")
            rule.shows(R.string.err_invalid_share)
            rule.typeCard(cards[0].armored())
            // A second split of the same secret has its own set, so its card 2 is refused as a
            // mismatch even though that index is still free.
            rule.typeCard(Quorum.split("s".toByteArray(), 3, 3)[1].armored())
            rule.shows(R.string.err_mismatched_set)
            rule.typeCard(cards[0].armored())
            // The already line names the repeated card by number, here card 1.
            rule.shows(R.string.recover_already, "1")
            rule.typeCard(oneCharChanged(code))
            rule.shows(R.string.err_share_checksum)
            // The unaltered code still goes in after its one-char-changed copy was refused.
            rule.typeCard(code)
            rule.shows(R.string.recover_collected_n, "2", "3")
            // The delete buttons are the untitled buttons beside the cards: card 1's, then card 2's.
            val untitled = hasClickAction() and !hasText("", substring = true)
            rule.onAllNodes(untitled and hasAnySibling(hasText(str(R.string.g_card_of, "2", "3"))))[1].performScrollTo().performClick()
            // Deleting card 2 brings the count back from 2 to 1 of 3.
            rule.shows(R.string.recover_collected_n, "1", "3")
            rule.onNodeWithText(str(R.string.clear)).performClick()
            rule.shows(R.string.recover_first_card)
        }
    }
}

/** Answers the activity's pending request for [action] with [uri], as the system picker would. */
fun ActivityScenario<MainActivity>.answer(action: String, uri: Uri) = onActivity { activity ->
    val request = shadowOf(activity).nextStartedActivityForResult
    // The request must carry the expected action, so a wrong picker fails here rather than later.
    assertEquals(action, request.intent.action)
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
}
