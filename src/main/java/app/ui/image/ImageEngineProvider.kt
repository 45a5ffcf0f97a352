/*
 * Gives the picture picker an ImageEngine that loads each picker image with Glide, bound to the
 * context passed in each call. The overloads that take a SubsamplingScaleImageView or a callback
 * ignore both and load into the plain ImageView.
 */
package app.ui.image

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * The picture picker's image engine: every picker image is loaded with Glide.
 */
object ImageEngineProvider {

    fun createEngine(): ImageEngine = GlideEngine

    /**
     * Holds no state, so the one instance that createEngine returns can serve every picker.
     */
    private object GlideEngine : ImageEngine {
        override fun loadImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).load(url).into(imageView)
        }

        override fun loadImage(
            context: Context, url: String, imageView: ImageView,
            longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
        ) {
            Glide.with(context).load(url).into(imageView)
        }

        override fun loadImage(
            context: Context, url: String, imageView: ImageView, longImageView: SubsamplingScaleImageView?
        ) {
            Glide.with(context).load(url).into(imageView)
        }

        /**
         * Folder covers are decoded as a bitmap, so an animated image shows as a still, cropped to
         * fill the view.
         */
        override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).asBitmap().load(url).centerCrop().into(imageView)
        }

        override fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).asGif().load(url).into(imageView)
        }

        /**
         * Grid cells crop the image to fill the view rather than fitting it inside.
         */
        override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).load(url).centerCrop().into(imageView)
        }
    }
}
