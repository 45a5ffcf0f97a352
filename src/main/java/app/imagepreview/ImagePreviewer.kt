/*
 * Opens an image preview, either for a list of e.a.a.b.a items or for one picture, by creating an
 * e.a.a.a.k instance, configuring it through a fixed chain of setter calls and ending each chain
 * with K(). The Context arrives as a WeakReference and is resolved only at call time, so a cleared
 * reference makes either method do nothing. previewPicture prefers a file already stored under
 * FileUtils.getPictureDir() and otherwise falls back to the remote URL.
 */
package app.imagepreview

import android.content.Context
import android.text.TextUtils
import app.util.DebugLog
import app.util.FileUtils
import com.u17173.ark_client_android.R
import java.io.File
import java.lang.ref.WeakReference

/**
 * 图片预览器
 */
class ImagePreviewer {

    /**
     * 预览图片
     *
     * @param context 上下文
     * @param imageInfoList 一组图片信息
     * @param position 指定展示图片列表中的第几张
     */
    fun previewImages(context: WeakReference<Context>, imageInfoList: List<e.a.a.b.a>, position: Int) {
        // An empty list returns before any work is done, and position is passed on without a range
        // check.
        if (imageInfoList.isEmpty()) return

        context.get()?.also {
            val preview = e.a.a.a.k()
            preview.B(it)
            preview.G(position)
            preview.F(imageInfoList)
            preview.D("ark")
            preview.J(true)
            preview.H(e.a.a.a.b.Default)
            preview.C(R.drawable.download_icon)
            preview.K()
        }
    }

    /**
     * 预览图片
     *
     * @param context 上下文
     * @param picName 预览图片名称
     * @param picUrl 预览图片路径
     */
    fun previewPicture(context: WeakReference<Context>, picName: String, picUrl: String) {
        // An empty URL aborts the preview even when a matching local file exists.
        if (TextUtils.isEmpty(picUrl)) return

        context.get()?.also {
            DebugLog.log("ImagePreviewer", "picName：$picName")
            var file: File? = null
            // An empty picName leaves file null, which forces the remote branch.
            if (!TextUtils.isEmpty(picName)) {
                file = File(FileUtils.getPictureDir(), picName)
            }
            if (file != null && file.exists()) {
                val preview = e.a.a.a.k()
                preview.B(it)
                preview.E(file.absolutePath)
                preview.D("ark")
                preview.J(true)
                preview.I(false)
                preview.H(e.a.a.a.b.Default)
                preview.C(R.drawable.download_icon)
                preview.K()
            } else {
                //预览图片
                val imageInfo = e.a.a.b.a()
                imageInfo.setOriginUrl(picUrl)
                // The thumbnail is the origin URL plus a fixed query suffix; for example, a.png
                // becomes a.png?imageslim.
                imageInfo.setThumbnailUrl("$picUrl?imageslim")

                val preview = e.a.a.a.k()
                preview.B(it)
                preview.F(listOf(imageInfo))
                preview.D("ark")
                preview.J(true)
                preview.H(e.a.a.a.b.Default)
                preview.C(R.drawable.download_icon)
                preview.K()
            }
        }
    }

}
