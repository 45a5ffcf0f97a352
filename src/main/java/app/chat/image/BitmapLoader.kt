/*
 * Loads a bitmap for a URL through a Glide request bound to the application context, which lets it
 * act as an RxJava mapping step from URL to Bitmap.
 */
package app.chat.image

import android.graphics.Bitmap
import com.bumptech.glide.Glide as ImageLoader
import com.syvonia.scaffold.common.config.AppManager
import io.reactivex.functions.Function
import java.util.concurrent.ExecutionException

/**
 * bitmap loader
 */
class BitmapLoader : Function<String, Bitmap> {

    companion object {
        val instance: BitmapLoader by lazy { BitmapLoader() }
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun apply(url: String): Bitmap? {
        // get() blocks the calling thread until the load finishes, so it must not run on the main
        // thread.
        return ImageLoader.with(AppManager.getInstance().app)
            .asBitmap()
            .load(url)
            .submit()
            .get()
    }
}
