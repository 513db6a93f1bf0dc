package app.belletro.model

import android.graphics.Bitmap
import android.graphics.Color
import app.belletro.core.Share
import io.nayuki.qrcodegen.QrCode
import io.nayuki.qrcodegen.QrCode.Ecc

/**
 * Renders shares into shareable artifacts: a QR [Bitmap] and a short
 * fingerprint of the set id.
 */
object ShareArtifacts {
    /**
     * Max bytes a single QR can carry (version 40, low ECC is the densest we
     * use). Shares longer than this cannot be QR-encoded at all.
     */
    const val QR_CAPACITY_LOW = 2953
    const val QR_CAPACITY_MEDIUM = 2331

    /**
     * Uses the LOW limit, so it agrees with when qrBitmap returns null.
     */
    fun qrFits(share: Share): Boolean =
        share.qrPayload().toByteArray(Charsets.UTF_8).size <= QR_CAPACITY_LOW

    /** Bitmap QR for a share, or null if the payload exceeds QR capacity. */
    fun qrBitmap(share: Share, scale: Int = 10): Bitmap? {
        val text = share.qrPayload()
        val size = text.toByteArray(Charsets.UTF_8).size
        // MEDIUM is preferred for its error tolerance. LOW is used only when the payload is too
        // big for MEDIUM, e.g. 2500 bytes gets LOW.
        val ecc = when {
            size <= QR_CAPACITY_MEDIUM -> Ecc.MEDIUM
            size <= QR_CAPACITY_LOW -> Ecc.LOW
            else -> return null
        }
        return qrBitmap(text, ecc, scale)
    }

    fun qrBitmap(text: String, ecl: Ecc = Ecc.MEDIUM, scale: Int = 10): Bitmap? {
        val qr = try {
            QrCode.encodeText(text, ecl)
        } catch (e: Exception) {
            // Encoding fails when the text exceeds QR capacity.
            return null
        }
        // Each module becomes a scale×scale block with no quiet-zone border, e.g. 25 modules at
        // scale 10 gives a 250×250 bitmap.
        val dim = qr.size * scale
        val bmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.RGB_565)
        for (y in 0 until dim) {
            for (x in 0 until dim) {
                bmp.setPixel(x, y, if (qr.getModule(x / scale, y / scale)) Color.BLACK else Color.WHITE)
            }
        }
        return bmp
    }

    /**
     * The matching code for a share set: first 4 bytes of the set id as
     * 8 hex chars, split `XXXX-XXXX`.
     */
    fun setIDFingerprint(setID: ByteArray): String {
        // The set id needs at least 4 bytes or substring throws. `and 0xFF` keeps negative bytes
        // at two digits, e.g. -1 gives "FF".
        val hex = setID.take(4).joinToString("") { "%02X".format(it.toInt() and 0xFF) }
        return hex.substring(0, 4) + "-" + hex.substring(4)
    }
}
