package app.ui.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.Transformation

/**
 * Glide under the names the image helpers call: b(context) = Glide.with; on the request I(resId) and t(url) = load,
 * b0(transformation) = transform, S(resId) = placeholder, i(resId) = error, r0(view) = into.
 */
object ImageLoader {

    fun b(context: Context): Requests = Requests(Glide.with(context))

    class Requests(private val manager: RequestManager) {
        fun I(@DrawableRes resId: Int): Request = Request(manager.load(resId))

        fun t(url: String?): Request = Request(manager.load(url))

        fun loadDrawable(drawable: Drawable?): Request = Request(manager.load(drawable))
    }

    class Request(private val builder: RequestBuilder<Drawable>) {
        fun b0(transformation: Transformation<Bitmap>): Request = Request(builder.transform(transformation))

        fun S(resId: Int): Request = Request(builder.placeholder(resId))

        fun i(resId: Int): Request = Request(builder.error(resId))

        fun r0(view: ImageView) {
            builder.into(view)
        }
    }
}
