/*
 * Renders cards to PDF and counts page objects, checking one page per card and extra pages for
 * long codes.
 */
package app.belletro.model

import app.belletro.core.Quorum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** CardPdf through the PdfDocument stand-in in stubs/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CardPdfTest {
    /**
     * [^s] keeps the page-tree node, /Type /Pages, out of the count; ISO-8859-1 maps each byte to
     * one char.
     */
    private fun pageCount(pdf: ByteArray) = Regex("/Type /Page[^s]").findAll(String(pdf, Charsets.ISO_8859_1)).count()

    @Test
    fun oneCardAPageAndLongCodesRunOntoContinuationPages() {
        val pdf = CardPdf.render(Quorum.split("correct horse battery staple".toByteArray(), 3, 5), "Wallet")
        assertTrue(String(pdf, 0, 5, Charsets.ISO_8859_1) == "%PDF-")
        assertEquals(5, pageCount(pdf))
        // The path is relative to the working directory, and the target folder must exist.
        File("target/cards.pdf").writeBytes(pdf)
        val long = CardPdf.render(Quorum.split(ByteArray(3000) { it.toByte() }, 2, 2), "")
        // Two cards of a 3000-byte secret must give more than two pages, so the codes continue
        // onto extra pages.
        assertTrue(pageCount(long) > 2)
    }
}
