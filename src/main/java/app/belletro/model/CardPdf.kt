package app.belletro.model

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import app.belletro.core.Share
import java.io.ByteArrayOutputStream

/**
 * Renders each share card into a letter-size PDF using Android's built-in [PdfDocument].
 * One card per page (continued onto further pages if the share code is long); the QR code and
 * armored text are carried into the PDF so the printed/saved card is itself a complete backup.
 */
object CardPdf {
    private const val PAGE_WIDTH = 612     // US Letter, in PDF points (1/72 inch)
    private const val PAGE_HEIGHT = 792
    private const val MARGIN = 54f         // ~0.75 inch margins

    /** One card per share, in order. */
    fun render(shares: List<Share>, secretLabel: String): ByteArray {
        val doc = PdfDocument()
        var pageNumber = 0
        for (share in shares) {
            // Page numbers are threaded through every share so they stay consecutive across the
            // whole document instead of restarting at 1 for each card.
            pageNumber = drawShare(doc, share, secretLabel, pageNumber)
        }
        val out = ByteArrayOutputStream()
        // The document must be written out before close() releases it, so these two calls cannot
        // swap order.
        doc.writeTo(out)
        doc.close()
        return out.toByteArray()
    }

    // region drawing primitives

    private fun paint(size: Float, gray: Float, bold: Boolean = false, mono: Boolean = false): Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = size
            // gray runs 0 (black) to 1 (white); for example 0.10 * 255 = 25.5, which truncates to
            // 25 for each channel.
            val g = (gray * 255).toInt()
            color = Color.rgb(g, g, g)
            typeface = when {
                mono -> Typeface.MONOSPACE
                bold -> Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                else -> Typeface.SANS_SERIF
            }
        }

    private fun lineHeight(p: Paint): Float {
        val m = p.fontMetrics
        // ascent is negative (above the baseline), so this sum is the full glyph height from top
        // to bottom.
        return m.descent - m.ascent
    }

    /** Draws one line whose top edge sits at [top]; returns the next line's top. */
    private fun drawTextLine(canvas: Canvas, text: String, x: Float, top: Float, p: Paint): Float {
        // drawText positions by baseline; subtracting the negative ascent moves the baseline below
        // [top] so the glyph tops land on [top].
        canvas.drawText(text, x, top - p.fontMetrics.ascent, p)
        return top + lineHeight(p)
    }

    /** Greedy word-wrap. Returns the y-coordinate just below the last line. */
    private fun drawWrapping(canvas: Canvas, text: String, x: Float, top: Float, width: Float, p: Paint): Float {
        var y = top
        var line = StringBuilder()
        for (word in text.split(" ")) {
            val candidate = if (line.isEmpty()) word else "$line $word"
            // A single word wider than [width] is never split; it goes on a line of its own and
            // overflows.
            if (p.measureText(candidate) <= width) {
                line = StringBuilder(candidate)
            } else {
                y = drawTextLine(canvas, line.toString(), x, y, p)
                line = StringBuilder(word)
            }
        }
        // Flushes the last partly filled line; for empty text nothing is drawn and [top] is
        // returned.
        if (line.isNotEmpty()) y = drawTextLine(canvas, line.toString(), x, y, p)
        return y
    }

    private fun drawRule(canvas: Canvas, y: Float, left: Float, width: Float) {
        val p = Paint().apply { color = Color.rgb(204, 204, 204); strokeWidth = 1f }
        canvas.drawLine(left, y, left + width, y, p)
    }

    // endregion

    /** Draws one share starting on the page after [pagesSoFar]; returns the last page number used. */
    private fun drawShare(doc: PdfDocument, share: Share, secretLabel: String, pagesSoFar: Int): Int {
        var pageNo = pagesSoFar + 1
        var page = doc.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNo).create())
        var canvas = page.canvas
        // 612 - 2 * 54 = 504 points of usable text width.
        val width = PAGE_WIDTH - 2 * MARGIN
        val label = secretLabel.ifEmpty { "Secret backup" }

        // Header.
        var y = MARGIN
        y = drawTextLine(canvas, "BelleTro backup share", MARGIN, y, paint(22f, 0.10f, bold = true)) + 6f
        y = drawTextLine(canvas, label, MARGIN, y, paint(13f, 0.35f)) + 18f
        drawRule(canvas, y, MARGIN, width)
        y += 18f

        // Share meta + fingerprint.
        val meta = "Share ${share.index} of ${share.total}   —   any ${share.threshold} of ${share.total} recover the secret"
        y = drawTextLine(canvas, meta, MARGIN, y, paint(15f, 0.10f, bold = true)) + 4f
        y = drawTextLine(
            canvas,
            "Backup ID  ${ShareArtifacts.setIDFingerprint(share.setID)}",
            MARGIN, y,
            paint(12f, 0.40f, mono = true),
        ) + 10f
        y = drawWrapping(
            canvas,
            "Keep this card safe. On its own it reveals nothing — recovering the secret needs " +
                "${share.threshold} different cards.",
            MARGIN, y, width, paint(11f, 0.45f),
        ) + 16f

        // QR code, drawn crisp (nearest-neighbour so the modules stay sharp when upscaled for print).
        val qrSize = 200f
        val qr = ShareArtifacts.qrBitmap(share, 12)
        if (qr != null) {
            val qrPaint = Paint().apply { isFilterBitmap = false }
            canvas.drawBitmap(qr, null, RectF(MARGIN, y, MARGIN + qrSize, y + qrSize), qrPaint)
            y = drawTextLine(
                canvas,
                "Scan to add this share when recovering.",
                MARGIN, y + qrSize + 10f,
                paint(11f, 0.45f),
            )
        } else {
            // Too large for a QR code: omit it; the printed text remains the source of truth.
            y = drawTextLine(
                canvas,
                "This share is too large for a QR code — use the code below.",
                MARGIN, y,
                paint(11f, 0.45f),
            )
        }

        // Full armored share code, broken into lines that fit the text width, continuing onto new pages.
        y += 8f
        y = drawTextLine(canvas, "Share code (type this exactly if you can't scan):", MARGIN, y, paint(12f, 0.25f)) + 6f
        val mono = paint(11f, 0.12f, mono = true)
        // The extra 2 points add leading so monospace rows don't touch.
        val lineH = lineHeight(mono) + 2f
        val armored = share.armored()
        var start = 0
        while (start < armored.length) {
            // The bottom limit is PAGE_HEIGHT - MARGIN = 738 points; a row that would cross it
            // starts a new page.
            if (y + lineH > PAGE_HEIGHT - MARGIN) {
                doc.finishPage(page)
                pageNo += 1
                page = doc.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNo).create())
                canvas = page.canvas
                y = MARGIN
                // Continuation pages repeat the label and card number so a loose page can still be
                // matched to its card.
                y = drawTextLine(canvas, label, MARGIN, y, paint(14f, 0.10f, bold = true))
                y = drawTextLine(canvas, "Card ${share.index} of ${share.total} (continued)", MARGIN, y, paint(11f, 0.40f)) + 6f
                drawRule(canvas, y, MARGIN, width)
                y += 12f
            }
            // Breaks at any character, not at word boundaries, because the armored code is copied
            // exactly rather than read as prose.
            val count = mono.breakText(armored, start, armored.length, true, width, null)
            // Zero means not even one character fits; stopping here prevents an endless loop.
            if (count <= 0) break
            canvas.drawText(armored, start, start + count, MARGIN, y - mono.fontMetrics.ascent, mono)
            start += count
            y += lineH
        }

        // Closes whichever page is current, the first page or the last continuation page.
        doc.finishPage(page)
        return pageNo
    }

}
