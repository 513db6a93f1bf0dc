/*
 * Gates an action behind the system authentication prompt, which accepts weak-class biometrics or
 * the device credential, and reports the outcome through a callback. authenticate first calls
 * canAuthenticate. When that returns false it reports success at once and shows nothing; otherwise
 * it builds a BiometricPrompt bound to the activity and shows it.
 */
package app.belletro.model

import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

/**
 * Thin wrapper over AndroidX BiometricPrompt, demanding biometric or device-credential proof.
 */
object BiometricLock {

    /**
     * The availability check and the prompt use this same set, so the check matches what the
     * prompt will accept.
     */
    private const val AUTHENTICATORS =
        BiometricManager.Authenticators.BIOMETRIC_WEAK or
            BiometricManager.Authenticators.DEVICE_CREDENTIAL

    fun canAuthenticate(activity: AppCompatActivity): Boolean =
        BiometricManager.from(activity).canAuthenticate(AUTHENTICATORS) ==
            BiometricManager.BIOMETRIC_SUCCESS

    /**
     * Shows the system prompt. [onResult] reports success. If the device has no biometric
     * or device credential enrolled at all, the gate passes through.
     */
    fun authenticate(
        activity: AppCompatActivity,
        title: String,
        subtitle: String,
        onResult: (Boolean) -> Unit,
    ) {
        if (!canAuthenticate(activity)) {
            onResult(true)
            return
        }
        // Callbacks run on the main executor, so onResult may touch UI. Only success and error
        // call it, so a single rejected attempt, which does not close the prompt, reports nothing.
        val prompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    onResult(true)
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    onResult(false)
                }
            },
        )
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setAllowedAuthenticators(AUTHENTICATORS)
            .build()
        prompt.authenticate(info)
    }
}
