/*
 * Drives the check flow with cards from one 3-of-5 split. It asserts the progress and error lines
 * shown as each typed card is accepted, refused, counted again or removed. The tally covers a
 * single backup: a card from another split is turned away, and Start over empties it.
 */
package app.belletro

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.belletro.core.Quorum
import app.belletro.model.ShareArtifacts
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CheckTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun cardsOfOneBackupAreCheckedTowardsTheThreshold() {
        val cards = Quorum.split("checked".toByteArray(), 3, 5)
        val code = cards[1].armored()
        launchApp().use {
            rule.onNodeWithText(str(R.string.home_check_cta)).performScrollTo().performClick()
            rule.typeCard(code)
            rule.shows(R.string.check_present, "1", "3")
            // One card of a threshold of three is in, so the detail asks for 3 − 1 = 2 more.
            rule.shows(R.string.check_present_detail, "2")
            // Every card of a split carries the same setID, so card 1's fingerprint must match the
            // typed card 2.
            rule.shows(R.string.g_backup_id, ShareArtifacts.setIDFingerprint(cards[0].setID))
            rule.typeCard(cards[3].armored())
            rule.typeCard(cards[4].armored())
            rule.shows(R.string.check_enough)
            // A second split of the same secret makes a new set, which the check treats as another
            // backup.
            rule.typeCard(Quorum.split("checked".toByteArray(), 3, 5)[0].armored())
            rule.shows(R.string.check_diff_backup)
            rule.typeCard(cards[3].armored())
            rule.shows(R.string.check_already, "4")
            rule.typeCard(oneCharChanged(code))
            rule.shows(R.string.err_share_checksum)

            // hasText("", substring = true) matches any node with text, since every string
            // contains "". Its negation therefore leaves the clickable nodes that have no text.
            val untitled = hasClickAction() and !hasText("", substring = true)
            rule.onAllNodes(untitled and hasAnySibling(hasText(str(R.string.check_checked))))[0].performScrollTo().performClick()
            rule.shows(R.string.check_present, "2", "3")
            rule.onNodeWithText(str(R.string.check_start_over)).performClick()
            rule.shows(R.string.check_add_first)
        }
    }
}
