/*
 * Feeds the QR scanner synthetic camera frames instead of a camera. ShadowImageAnalysis replaces
 * ImageAnalysis.setAnalyzer and keeps the analyzer in a static field. scan() opens the scanner,
 * which registers its analyzer, then calls that analyzer directly with a Frame whose single
 * luminance plane is drawn by frameOf. The decoding step is also tested on its own, and a further
 * test checks that the scanner asks for the camera permission when it lacks it.
 */
package app.belletro.ui.recover

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.belletro.R
import app.belletro.core.Quorum
import app.belletro.launchApp
import app.belletro.model.ShareArtifacts
import app.belletro.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.nio.ByteBuffer
import java.util.concurrent.Executor

/** Keeps the analyzer that ScannerScreen gives CameraX, so a test can hand it frames as the camera would. */
@Implements(value = ImageAnalysis::class, isInAndroidSdk = false)
class ShadowImageAnalysis {
    @Implementation
    protected fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        // The executor is ignored, so analyze runs on the test's own thread when scan calls it.
        ShadowImageAnalysis.analyzer = analyzer
    }

    companion object {
        /**
         * Static and never cleared, this field holds the analyzer of the most recently opened
         * scanner.
         */
        var analyzer: ImageAnalysis.Analyzer? = null
    }
}

/** A camera frame's luminance plane showing [qr] on white paper. */
private fun frameOf(qr: Bitmap?): ByteArray {
    // 400 matches the width, height and row stride that Frame reports.
    val size = 400
    val luma = ByteArray(size * size) { 0xFF.toByte() }
    if (qr != null) {
        // The code is centred: a 120-pixel-wide bitmap would start at (400 − 120) / 2 = 140. The
        // same offset is used for rows.
        val at = (size - qr.width) / 2
        for (y in 0 until qr.height) for (x in 0 until qr.width) {
            // Only pure black pixels turn dark; everything else stays white.
            if (qr.getPixel(x, y) == Color.BLACK) luma[(at + y) * size + at + x] = 0
        }
    }
    return luma
}

/**
 * Row stride 400 and pixel stride 1 put pixel (x, y) at index y * 400 + x, the layout frameOf
 * writes.
 */
private class Frame(private val luma: ByteArray) : ImageProxy {
    private val plane = object : ImageProxy.PlaneProxy {
        override fun getRowStride() = 400
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luma)
    }
    override fun close() = Unit
    override fun getCropRect() = Rect(0, 0, 400, 400)
    override fun setCropRect(rect: Rect?) = Unit
    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getHeight() = 400
    override fun getWidth() = 400
    override fun getPlanes() = arrayOf<ImageProxy.PlaneProxy>(plane)
    /**
     * error() throws IllegalStateException, so any read of the image info fails the test.
     */
    override fun getImageInfo(): ImageInfo = error("not read by the scanner")
    override fun getImage() = null
}

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["androidx.camera.core"], shadows = [ShadowImageAnalysis::class])
class ScannerTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * One 2-of-2 split serves all tests, so card 2 alone makes the recover form read 1 of 2.
     */
    private val cards = Quorum.split("scanned".toByteArray(), 2, 2)

    @Test
    fun theDecodingStepReadsACardsQrFromAFrameAndNothingFromABlankOne() {
        // Decoding the frame of card 1's QR gives back its qrPayload, and a blank white frame
        // gives null.
        assertEquals(cards[0].qrPayload(), decodeQrFrame(frameOf(ShareArtifacts.qrBitmap(cards[0], 3)), 400, 400, 400))
        assertNull(decodeQrFrame(frameOf(null), 400, 400, 400))
    }

    @Test
    fun withoutThePermissionTheScannerAsksForIt() {
        launchApp().use { app ->
            rule.onNodeWithText(str(R.string.home_recover_cta)).performScrollTo().performClick()
            rule.onNodeWithText(str(R.string.g_scan_qr)).performScrollTo().performClick()
            rule.onNodeWithText(str(R.string.scanner_permission)).assertIsDisplayed()
            rule.onNodeWithText(str(R.string.scanner_allow)).performClick()
            // Allow must request CAMERA and nothing else, since single() fails on any other count.
            app.onActivity { assertEquals(Manifest.permission.CAMERA, shadowOf(it).lastRequestedPermission.requestedPermissions.single()) }
        }
    }

    @Test
    fun aScannedCardReachesTheRecoverFormAndAForeignQrIsRefused() {
        // Granting CAMERA up front lets the scanner open straight to its point-the-camera prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        launchApp().use {
            rule.onNodeWithText(str(R.string.home_recover_cta)).performScrollTo().performClick()
            scan(ShareArtifacts.qrBitmap(cards[1], 3))
            rule.onNodeWithText(str(R.string.recover_collected_n, "1", "2")).performScrollTo().assertIsDisplayed()
            // A QR of other text decodes but is not a card, so the form shows recover_not_qr.
            scan(ShareArtifacts.qrBitmap("hello", scale = 3))
            rule.onNodeWithText(str(R.string.recover_not_qr)).performScrollTo().assertIsDisplayed()
        }
    }

    /** Opens the scanner from the form and hands its analyzer one camera frame showing [qr]. */
    private fun scan(qr: Bitmap?) {
        rule.onNodeWithText(str(R.string.g_scan_qr)).performScrollTo().performClick()
        // The prompt must be up, so the analyzer has been set before the frame is sent.
        rule.onNodeWithText(str(R.string.scanner_point)).assertIsDisplayed()
        ShadowImageAnalysis.analyzer!!.analyze(Frame(frameOf(qr)))
        // Waiting lets the scanned result reach the form before the next assertion.
        rule.waitForIdle()
    }
}
