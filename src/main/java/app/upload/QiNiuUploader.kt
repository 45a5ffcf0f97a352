/*
 * Uploads a local file to Qiniu storage from a coroutine. uploadImage suspends until the
 * UploadManager's completion handler resumes it with a QiNiuResult or an AppException. The
 * Configuration is built once when the object initializes; with a stored "server_url" it turns
 * HTTPS off, and otherwise it uses HTTPS with AutoZone. Cancelling the coroutine sets the path's
 * flag in cancelledKeys, which the SDK polls through UpCancellationSignal.
 */
package app.upload

import android.net.Uri
import android.webkit.MimeTypeMap
import app.exception.AppException
import app.util.FileUtils
import app.util.PlatformSettings
import com.qiniu.android.common.AutoZone
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCancellationSignal
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.u17173.ark_data.model.QiNiuResult
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * 七牛上传图片.
 */
internal object QiNiuUploader {

    // 自动检测机房; a stored "server_url" (as app.net.PlatformConfigs reads it) takes the uploads at its own host
    private val configuration = PlatformSettings.instance().getString("server_url").let { url ->
        Configuration.Builder().connectTimeout(10).useHttps(url == null).responseTimeout(60).zone(
            if (url == null) AutoZone() else FixedZone(arrayOf(Uri.parse(url).authority))
        ).build()
    }

    private val uploadManager: UploadManager by lazy {
        UploadManager(configuration, 3)
    }

    /**
     * Holds one flag per file path, so concurrent uploads of the same path share a flag.
     */
    private val cancelledKeys = ConcurrentHashMap<String, Boolean>()

    suspend fun uploadImage(path: String, fileName: String, token: String): QiNiuResult {
        return suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { cancelledKeys[path] = true }
            //后缀名
            val extension = FileUtils.getFileExtension(path)
            //mime类型
            val mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            // Reset before put, so a flag left true by an earlier cancelled upload of this path
            // does not cancel this one.
            cancelledKeys[path] = false
            // The remote key is fileName plus the extension mapped back from the MIME type. If
            // FileUtils gives "jpeg", MimeTypeMap yields "image/jpeg" and then "jpg", so fileName
            // "abc" uploads as "abc.jpg".
            uploadManager.put(File(path),
                "$fileName.${MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeTypeFromExtension)}",
                token,
                UpCompletionHandler { _, info, response ->
                    if (info.isOK) {
                        //上传成功后文件在远程服务器的保存路径
                        val key = response.getString("key")
                        // The key is read from the response JSON, and an unknown MIME type is
                        // stored as an empty string.
                        cont.resumeWith(
                            Result.success(
                                QiNiuResult(info, path, mimeTypeFromExtension ?: "", key)
                            )
                        )
                    } else {
                        cont.resumeWith(
                            Result.failure(AppException(info.error ?: "上传图片失败"))
                        )
                    }
                },
                UploadOptions(null, mimeTypeFromExtension, false, null, object :
                    UpCancellationSignal {
                    // Polled by the SDK during the upload; a missing entry counts as not
                    // cancelled.
                    override fun isCancelled(): Boolean {
                        return cancelledKeys[path] ?: false
                    }
                })
            )
        }
    }
}
