package app.ark.common.util

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import com.syvonia.scaffold.common.config.AppManager
import java.io.File
import java.io.FileNotFoundException

/**
 * Files picked through the system's document chooser.
 */
object UriUtils {

    /**
     * The file of a file: uri; a content: uri's document is copied into the app's cache under its display name.
     * Null when the uri can't be read.
     */
    @JvmStatic
    fun toFile(uri: Uri): File? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path?.let { File(it) }
        }
        val resolver = AppManager.instance.app.contentResolver
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: return null
        val file = File(AppManager.instance.app.cacheDir, File(name).name)
        val input = try {
            resolver.openInputStream(uri)
        } catch (e: FileNotFoundException) {
            null
        } catch (e: SecurityException) {
            null
        } ?: return null
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }
}
