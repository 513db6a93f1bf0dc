/*
 * Starts MainActivity and walks the biometric gate through four cases. The gate is locked on
 * launch, passes when no authenticator is enrolled, fails and is then retried, and locks again
 * after a long enough time in the background. Robolectric's shadows stand in for the prompt, the
 * biometric manager and the clock. The lifecycle is moved by hand to simulate leaving and
 * returning.
 */
package app.belletro

import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The start and the biometric gate, through MainActivity; Robolectric's BiometricPrompt shadow answers the system prompt. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun freshInstallStartsOnTheLockScreenWithNothingBehindIt() {
        // LockState.unlocked is process-wide, so it is reset here; an unlock left over from
        // another test would skip the lock screen.
        LockState.unlocked = false
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText(str(R.string.lock_locked)).assertIsDisplayed()
            rule.onNodeWithText(str(R.string.lock_unlock)).assertIsDisplayed()
            // Onboarding must be absent from the tree, not just hidden, while the gate is closed.
            rule.onNodeWithText(str(R.string.ob_get_started)).assertDoesNotExist()
        }
    }

    @Test
    fun withNoAuthenticatorEnrolledTheGatePassesToOnboarding() {
        // With canAuthenticate false the gate has nothing to ask, so the flow goes straight on and
        // a fresh install lands on onboarding.
        Shadow.extract<ShadowBiometricManager>(appContext.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        LockState.unlocked = false
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText(str(R.string.ob_get_started)).assertIsDisplayed()
        }
    }

    @Test
    fun aFailedAttemptShowsTheFailureLineAndUnlockTriesAgain() {
        launchApp(requireBiometric = true).use {
            // Waiting for idle lets the app open its prompt session, which the shadow call then
            // answers.
            rule.waitForIdle()
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled")
            rule.onNodeWithText(str(R.string.lock_failed)).assertIsDisplayed()
            // Unlock opens a new prompt, and the success answer below leads to home.
            rule.onNodeWithText(str(R.string.lock_unlock)).performClick()
            rule.waitForIdle()
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            rule.onNodeWithText(str(R.string.home_split_cta)).assertIsDisplayed()
        }
    }

    @Test
    fun leavingForMoreThan30SecondsLocksAgain() {
        launchApp(requireBiometric = true).use { app ->
            rule.waitForIdle()
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            rule.onNodeWithText(str(R.string.home_split_cta)).assertIsDisplayed()
            app.moveToState(Lifecycle.State.CREATED)
            // 30 seconds away is not enough to lock: home must still show on resume, so the lock
            // needs strictly more than 30.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
            app.moveToState(Lifecycle.State.RESUMED)
            rule.onNodeWithText(str(R.string.home_split_cta)).assertIsDisplayed()
            app.moveToState(Lifecycle.State.CREATED)
            // 40 seconds is past the limit, so resuming shows the lock screen and home leaves the
            // tree.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(40))
            app.moveToState(Lifecycle.State.RESUMED)
            rule.onNodeWithText(str(R.string.lock_locked)).assertIsDisplayed()
            rule.onNodeWithText(str(R.string.home_split_cta)).assertDoesNotExist()
        }
    }
}
