package app.belletro

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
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

    private fun type(code: String) {
        rule.onNodeWithText(str(R.string.g_type_code)).performScrollTo().performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement(code)
        rule.onNodeWithText(str(R.string.enter_add)).performClick()
    }

    private fun shows(id: Int, vararg args: Any) = rule.onNodeWithText(str(id, *args)).performScrollTo().assertIsDisplayed()

    @Test
    fun cardsOfOneBackupAreCheckedTowardsTheThreshold() {
        val cards = Quorum.split("checked".toByteArray(), 3, 5)
        val code = cards[1].armored()
        launchApp().use {
            rule.onNodeWithText(str(R.string.home_check_cta)).performScrollTo().performClick()
            type(code)
            shows(R.string.check_present, "1", "3")
            shows(R.string.check_present_detail, "2")
            shows(R.string.g_backup_id, ShareArtifacts.setIDFingerprint(cards[0].setID))
            type(cards[3].armored())
            type(cards[4].armored())
            shows(R.string.check_enough)
            type(Quorum.split("checked".toByteArray(), 3, 5)[0].armored())
            shows(R.string.check_diff_backup)
            type(cards[3].armored())
            shows(R.string.check_already, "4")
            type(code.substring(0, 20) + (if (code[20] == 'A') 'B' else 'A') + code.substring(21))
            shows(R.string.err_share_checksum)

            val untitled = hasClickAction() and !hasText("", substring = true)
            rule.onAllNodes(untitled and hasAnySibling(hasText(str(R.string.check_checked))))[0].performScrollTo().performClick()
            shows(R.string.check_present, "2", "3")
            rule.onNodeWithText(str(R.string.check_start_over)).performClick()
            shows(R.string.check_add_first)
        }
    }
}
