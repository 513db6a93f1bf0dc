package app.belletro

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

/** Test helpers: launch MainActivity as a user with the given stored settings would, and read strings. */
val appContext: Context get() = ApplicationProvider.getApplicationContext()

fun str(id: Int, vararg args: Any): String = appContext.getString(id, *args)

fun launchApp(onboarded: Boolean = true, requireBiometric: Boolean = false): ActivityScenario<MainActivity> {
    Prefs.setHasOnboarded(appContext, onboarded)
    Prefs.setRequireBiometric(appContext, requireBiometric)
    LockState.unlocked = false
    LockState.leftAt = null
    return ActivityScenario.launch(MainActivity::class.java)
}

/** A node whose text is a card code as ShareDetailScreen shows it (Base32 in dash-separated groups). */
val isCardCode = SemanticsMatcher("is a card code") { node ->
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("[0-9A-Z]{5}(-[0-9A-Z]{1,5})+").matches(it.text) }
}

fun SemanticsNodeInteraction.text(): String = fetchSemanticsNode().config[SemanticsProperties.Text].joinToString("") { it.text }

/** Types [code] into EnterShareDialog, opened with "Type code", and adds it. */
fun ComposeTestRule.typeCard(code: String) {
    onNodeWithText(str(R.string.g_type_code)).performScrollTo().performClick()
    onNode(hasSetTextAction()).performTextReplacement(code)
    onNodeWithText(str(R.string.enter_add)).performClick()
}

/** Asserts that the string [id] shows on the current screen, scrolled into view. */
fun ComposeTestRule.shows(id: Int, vararg args: Any) = onNodeWithText(str(id, *args)).performScrollTo().assertIsDisplayed()

/** [code] with its middle character changed to another Base32 character. */
fun oneCharChanged(code: String): String {
    val i = code.length / 2
    return code.substring(0, i) + (if (code[i] == 'A') 'B' else 'A') + code.substring(i + 1)
}
