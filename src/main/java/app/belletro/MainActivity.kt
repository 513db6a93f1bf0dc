package app.belletro

import android.os.Bundle
import android.os.SystemClock
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.belletro.model.BiometricLock
import app.belletro.model.CardCheckViewModel
import app.belletro.model.QuorumSessionViewModel
import app.belletro.ui.BelleTroTheme
import app.belletro.ui.Palette
import app.belletro.ui.CheckCardScreen
import app.belletro.ui.HomeScreen
import app.belletro.ui.LockScreen
import app.belletro.ui.OnboardingScreen
import app.belletro.ui.SettingsScreen
import app.belletro.ui.recover.RecoverResultScreen
import app.belletro.ui.recover.RecoverScreen
import app.belletro.ui.recover.ScannerScreen
import app.belletro.ui.split.ShareDetailScreen
import app.belletro.ui.split.SplitInputScreen
import app.belletro.ui.split.SplitResultScreen
import app.belletro.ui.split.ThresholdPickerScreen

/** The launcher activity; an AppCompatActivity, since BiometricPrompt needs a FragmentActivity. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The surface gives every screen the ink background and light content by default.
        setContent { BelleTroTheme { Surface(Modifier.fillMaxSize(), color = Palette.ink) { AppRoot(this) } } }
    }
}

/** How long the app may sit in the background before it locks on return. */
private const val RELOCK_GRACE_MS = 30_000L

/**
 * Root of the UI: shows the biometric [LockScreen] while locked, then
 * onboarding until it has been completed, then the main navigation graph.
 */
@Composable
fun AppRoot(activity: AppCompatActivity) {
    var hasOnboarded by remember { mutableStateOf(Prefs.hasOnboarded(activity)) }
    // Kept as a MutableState object rather than a delegated var, so the lifecycle observer and
    // SettingsScreen share it. The observer reads .value at event time and sees a toggle without
    // being re-registered.
    val requireBiometric = remember { mutableStateOf(Prefs.requireBiometric(activity)) }
    // When the biometric gate is off, start unlocked; when on (the default),
    // start with the process-wide unlocked flag.
    var unlocked by remember { mutableStateOf(if (requireBiometric.value) LockState.unlocked else true) }
    // Set after an authentication attempt does not succeed; handed to the lock screen.
    var authFailed by remember { mutableStateOf(false) }

    // Lock only when the user leaves the app (onStop) and returns more than
    // RELOCK_GRACE_MS later.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> {
                    // A stop time is recorded only while the gate is on. With the gate off, leftAt
                    // stays null and a later start never locks.
                    if (requireBiometric.value) LockState.leftAt = SystemClock.elapsedRealtime()
                }
                Lifecycle.Event.ON_START -> {
                    // Clear the timestamp on every start so an older stop can never cause a lock
                    // on a later return.
                    val left = LockState.leftAt
                    LockState.leftAt = null
                    // The comparison is strict. Leaving for 40,000 ms gives 40,000 > 30,000, so
                    // the app locks. Exactly 30,000 ms does not lock. elapsedRealtime keeps
                    // counting through sleep and ignores wall-clock changes.
                    if (left != null && requireBiometric.value &&
                        SystemClock.elapsedRealtime() - left > RELOCK_GRACE_MS
                    ) {
                        // Reset both flags. The process-wide one seeds the initial state whenever
                        // AppRoot is composed afresh, and the local one recomposes now.
                        LockState.unlocked = false
                        unlocked = false
                    }
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Remove the observer when the owner changes or AppRoot leaves composition, so observers
        // never pile up.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    fun authenticate() {
        BiometricLock.authenticate(
            activity = activity,
            title = activity.getString(R.string.app_name),
            subtitle = activity.getString(R.string.lock_locked),
        ) { authenticated ->
            LockState.unlocked = authenticated
            unlocked = authenticated
            authFailed = !authenticated
        }
    }

    // Gate everything on unlock: the biometric lock replaces the whole
    // content (including onboarding), so no screen shows before
    // authentication.
    if (requireBiometric.value && !unlocked) {
        LockScreen(failed = authFailed, onUnlock = ::authenticate)
    } else if (!hasOnboarded) {
        OnboardingScreen(onFinished = {
            Prefs.setHasOnboarded(activity, true)
            hasOnboarded = true
        })
    } else {
        MainNavHost(
            requireBiometric = requireBiometric,
            onReplayIntro = {
                // Replay intro = clear the flag and flip local state so the
                // UI swaps to OnboardingScreen in-process.
                Prefs.setHasOnboarded(activity, false)
                hasOnboarded = false
            },
        )
    }
}

@Composable
private fun MainNavHost(requireBiometric: MutableState<Boolean>, onReplayIntro: () -> Unit) {
    val nav = rememberNavController()
    // Split and recover share one quorum session; the Check card flow has
    // its own view model.
    val session: QuorumSessionViewModel = viewModel()
    val checkVm: CardCheckViewModel = viewModel()
    NavHost(navController = nav, startDestination = Routes.HOME) {
        composable(Routes.HOME) {
            HomeScreen(
                onSplit = { nav.navigate(Routes.SPLIT_INPUT) },
                onRecover = { nav.navigate(Routes.RECOVER) },
                onCheck = { nav.navigate(Routes.CHECK) },
                onSettings = { nav.navigate(Routes.SETTINGS) },
            )
        }
        composable(Routes.SPLIT_INPUT) {
            SplitInputScreen(
                session = session,
                onNext = { nav.navigate(Routes.THRESHOLD) },
                onBack = { nav.popBackStack() },
            )
        }
        composable(Routes.THRESHOLD) {
            ThresholdPickerScreen(
                session = session,
                onSplitDone = { nav.navigate(Routes.SPLIT_RESULT) },
                onBack = { nav.popBackStack() },
            )
        }
        composable(Routes.SPLIT_RESULT) {
            SplitResultScreen(
                session = session,
                onShareTap = { i -> nav.navigate(Routes.shareDetail(i)) },
                onBack = { nav.popBackStack() },
            )
        }
        composable(Routes.SHARE_DETAIL) { entry ->
            val idx = entry.arguments?.getString("index")?.toIntOrNull() ?: 1
            val share = session.generatedShares.firstOrNull { it.index == idx }
            // If no generated share has that index, this route renders nothing.
            if (share != null) {
                ShareDetailScreen(
                    share = share,
                    label = session.displayLabel,
                    onBack = { nav.popBackStack() },
                )
            }
        }
        composable(Routes.RECOVER) {
            RecoverScreen(
                session = session,
                onScan = { nav.navigate(Routes.SCAN_RECOVER) },
                onRecovered = { nav.navigate(Routes.RECOVER_RESULT) },
                onBack = { nav.popBackStack() },
            )
        }
        composable(Routes.RECOVER_RESULT) {
            RecoverResultScreen(
                session = session,
                onDone = { session.resetRecover(); nav.popBackStack(Routes.HOME, inclusive = false) },
                onBack = { nav.popBackStack() },
            )
        }
        composable(Routes.CHECK) {
            CheckCardScreen(
                check = checkVm,
                onScan = { nav.navigate(Routes.SCAN_CHECK) },
                onBack = { nav.popBackStack() },
            )
        }
        composable(Routes.SCAN_RECOVER) {
            // Take one code, return to the form, and add it there.
            ScannerScreen(
                onScanned = { raw ->
                    nav.popBackStack()
                    session.addScanned(raw)
                    // Go straight on to the result once recovery succeeds;
                    // otherwise stay on the form for the next share.
                    if (session.isRecovered) nav.navigate(Routes.RECOVER_RESULT)
                },
                onBack = { nav.popBackStack() },
            )
        }
        composable(Routes.SCAN_CHECK) {
            ScannerScreen(
                onScanned = { raw -> nav.popBackStack(); checkVm.addScanned(raw) },
                onBack = { nav.popBackStack() },
            )
        }
        composable(Routes.SETTINGS) {
            SettingsScreen(
                requireBiometric = requireBiometric,
                onReplayIntro = onReplayIntro,
                onBack = { nav.popBackStack() },
            )
        }
    }
}
