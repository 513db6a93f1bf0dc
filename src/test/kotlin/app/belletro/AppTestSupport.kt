package app.belletro

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File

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

/** Draws the activity's window to target/screenshots/[name].png (needs @GraphicsMode(NATIVE)). */
fun ActivityScenario<MainActivity>.screenshot(name: String) = onActivity { activity ->
    val decor = activity.window.decorView
    val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
    decor.draw(Canvas(bitmap))
    File("target/screenshots").mkdirs()
    File("target/screenshots/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
