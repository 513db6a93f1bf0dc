/*
 * Opens settings through its icon and covers the language list, the biometric switch, the source
 * link, the version line and replaying the intro. A locale change is made visible by setting
 * Robolectric's qualifiers and recreating the activity. The lock test moves the lifecycle and the
 * shadow clock as the main activity test does.
 */
package app.belletro

import android.content.Intent
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Clicks by literal text and scrolls first, for rows below the fold.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun openSettings() = rule.onNodeWithContentDescription(str(R.string.cd_settings)).performClick()

    @Test
    fun aChosenLanguageAppliesAppWide() {
        launchApp().use { app ->
            openSettings()
            click("Deutsch")
            // The choice goes through AppCompatDelegate's application locales, which must then
            // hold the tag de.
            assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags())
            // On a device the system now applies the app's new locale and recreates the activity;
            // Robolectric's LocaleManager only stores it, so the test does that step.
            RuntimeEnvironment.setQualifiers("de")
            app.recreate()
            // After recreation the title and the upper-case section heading must appear in German.
            rule.onNodeWithText("Einstellungen").assertIsDisplayed()
            rule.onNodeWithText("SPRACHE").assertIsDisplayed()
        }
    }

    @Test
    fun theBiometricSwitchTurnsTheGateOff() {
        launchApp(requireBiometric = true).use { app ->
            rule.waitForIdle()
            // The gate is passed first, since requireBiometric is on and settings sits behind it.
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            openSettings()
            // The switch must be the only toggleable node on the settings page, as onNode
            // requires.
            rule.onNode(isToggleable()).performScrollTo().performClick()
            assertFalse(Prefs.requireBiometric(appContext))
            app.moveToState(Lifecycle.State.CREATED)
            // With the gate on, 40 seconds away would lock, so still seeing settings shows the
            // switch took effect.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(40))
            app.moveToState(Lifecycle.State.RESUMED)
            rule.onNodeWithText(str(R.string.set_title)).assertIsDisplayed()
            rule.onNodeWithText(str(R.string.lock_locked)).assertDoesNotExist()
        }
    }

    @Test
    fun sourceLinkVersionAndReplayIntro() {
        launchApp().use {
            openSettings()
            click(str(R.string.set_core_repo))
            // The source row starts an ACTION_VIEW intent for the repository link instead of
            // showing it in the app.
            val view = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals("https://git.example/sample-dev/BelleTroCore", view.dataString)
            rule.onNodeWithText(str(R.string.set_version, "1.0", "1")).performScrollTo().assertIsDisplayed()
            click(str(R.string.set_replay_intro))
            // Replaying the intro shows the first onboarding page even though the app is already
            // onboarded.
            rule.onNodeWithText(str(R.string.ob_get_started)).assertIsDisplayed()
            rule.onNodeWithText(str(R.string.ob_welcome_tagline)).assertIsDisplayed()
        }
    }
}
