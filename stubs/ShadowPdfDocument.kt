// A plain stand-in, not the platform's PDF renderer: Robolectric does not implement
// android.graphics.pdf.PdfDocument (startPage throws "document is closed!"), so this shadow lets the
// app's own CardPdf code run under Robolectric. Each page's Canvas draws onto a page-size Bitmap, and
// writeTo writes a PDF in which every finished page is its bitmap as an image. Test class path only;
// registered for every run in src/test/resources/robolectric.properties.
package app.belletro.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.zip.DeflaterOutputStream

/**
 * Keeps finished page bitmaps in start order and serializes them only in writeTo; unlike the
 * platform class, no method checks document state, so calls after close, a second startPage before
 * finishPage, or writeTo with a page open go ahead where the platform throws
 * IllegalStateException.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<Bitmap>()
    private var current: Bitmap? = null

    @Implementation
    protected fun __constructor__() = Unit

    @Implementation
    protected fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        current = bitmap
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bitmap)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo),
        )
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        // Ignores the page argument and takes the last started bitmap, whereas the platform throws
        // when the page is not the current one.
        pages += checkNotNull(current) { "no page started" }
        current = null
    }

    @Implementation
    protected fun close() = Unit

    /** Objects: 1 catalog, 2 page tree, then per page its page, content stream and image. */
    @Implementation
    protected fun writeTo(out: OutputStream) {
        val pdf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(body: String, stream: ByteArray? = null) {
            offsets += pdf.size()
            pdf.write("${offsets.size} 0 obj\n$body\n".toByteArray(Charsets.ISO_8859_1))
            if (stream != null) {
                pdf.write("stream\n".toByteArray(Charsets.ISO_8859_1))
                pdf.write(stream)
                pdf.write("\nendstream\n".toByteArray(Charsets.ISO_8859_1))
            }
            pdf.write("endobj\n".toByteArray(Charsets.ISO_8859_1))
        }
        pdf.write("%PDF-1.4\n".toByteArray(Charsets.ISO_8859_1))
        val kids = pages.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [$kids] /Count ${pages.size} >>")
        pages.forEachIndexed { i, page ->
            val (w, h) = page.width to page.height
            val n = 3 + 3 * i
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /Im0 ${n + 2} 0 R >> >> /Contents ${n + 1} 0 R >>")
            val content = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray(Charsets.ISO_8859_1)
            obj("<< /Length ${content.size} >>", content)
            val pixels = IntArray(w * h).also { page.getPixels(it, 0, w, 0, 0, w, h) }
            val rgb = ByteArrayOutputStream()
            DeflaterOutputStream(rgb).use { z ->
                for (p in pixels) { z.write(p shr 16); z.write(p shr 8); z.write(p) }
            }
            val image = rgb.toByteArray()
            obj("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length ${image.size} >>", image)
        }
        val xref = pdf.size()
        val table = StringBuilder("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        for (o in offsets) table.append("%010d 00000 n \n".format(o))
        table.append("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        pdf.write(table.toString().toByteArray(Charsets.ISO_8859_1))
        out.write(pdf.toByteArray())
    }
}
