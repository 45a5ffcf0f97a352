package app.util

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import com.syvonia.scaffold.common.config.AppManager
import java.io.File
import java.io.FileOutputStream

object FileUtils {

    /**
     * Where downloaded attachments are kept: the app's external Download folder (its files folder when there is no
     * external storage).
     */
    @JvmStatic
    fun getFileDir(context: Context): File =
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(context.filesDir, "download")

    /**
     * getFileDir of the application.
     */
    @JvmStatic
    fun getDownloadDir(): File = getFileDir(AppManager.instance.app)

    /**
     * Where pictures are saved for the gallery: Pictures/ark of the shared storage.
     */
    @JvmStatic
    fun getPictureDir(): File = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ark")

    /**
     * The text after the name's last dot, without the dot; "" when there is none.
     */
    @JvmStatic
    fun getFileExtension(path: String?): String {
        val name = path?.substringAfterLast('/') ?: return ""
        val dot = name.lastIndexOf('.')
        return if (dot < 0) "" else name.substring(dot + 1)
    }

    @JvmStatic
    fun getFileExtension(file: File?): String = getFileExtension(file?.name)

    @JvmStatic
    fun getExtension(path: String?): String = getFileExtension(path)

    /**
     * Bytes of a file, or of every file under a folder; 0 for a missing path.
     */
    @JvmStatic
    fun getSize(path: String?): Long {
        if (path == null) return 0L
        return File(path).walkTopDown().filter { it.isFile }.sumOf { it.length() }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    @JvmStatic
    fun delete(path: String?) {
        if (path == null) return
        File(path).deleteRecursively()
    }

    /**
     * Deletes one file; false when there was none.
     */
    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        if (path == null) return false
        val file = File(path)
        return file.isFile && file.delete()
    }

    /**
     * Writes the bitmap as <name>.jpg into the app's cache folder; returns its path, "" when writing failed.
     */
    @JvmStatic
    fun saveBitmapToFile(context: Context, bitmap: Bitmap, name: String): String {
        val file = File(context.cacheDir, "$name.jpg")
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            file.absolutePath
        } catch (e: Exception) {
            DebugLog.logError(e)
            ""
        }
    }

    /**
     * Writes the bitmap as a JPEG into getPictureDir and has the media scanner add it to the gallery.
     */
    @JvmStatic
    fun saveImageToGallery(context: Context, bitmap: Bitmap) {
        val dir = getPictureDir()
        dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
    }

    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap) {
        saveImageToGallery(context, bitmap)
    }
}
