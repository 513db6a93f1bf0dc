package app.belletro.model

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/** Shares files and text through the system share sheet; files go via a FileProvider. */
object Sharing {
    private const val AUTHORITY = "app.belletro.fileprovider"

    /** Writes [data] to the app cache and returns the file. */
    fun writeTempFile(context: Context, data: ByteArray, name: String, ext: String): File {
        // With slashes replaced, the name stays one path segment under exports. Reusing a name
        // overwrites the earlier export.
        val safe = name.replace("/", "-").replace(" ", "_")
        val dir = File(context.cacheDir, "exports").apply { mkdirs() }
        return File(dir, "$safe.$ext").apply { writeBytes(data) }
    }

    fun shareFile(context: Context, file: File, mimeType: String) {
        // AUTHORITY must match the manifest's provider, and its paths must cover cacheDir/exports,
        // or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, AUTHORITY, file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the receiving app read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, null))
    }

    /** Shares plain text via the system share sheet. */
    fun shareText(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        context.startActivity(Intent.createChooser(intent, null))
    }
}
