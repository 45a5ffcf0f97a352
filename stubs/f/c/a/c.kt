// Stands in for Glide (com.bumptech.glide.Glide, com.github.bumptech.glide:glide) under its lost name; hands on to it.
// c(context) = get, b() = clearMemory, r(level) = trimMemory.
package f.c.a

import android.content.Context
import com.bumptech.glide.Glide

class c private constructor(private val glide: Glide) {
    fun b() = glide.clearMemory()

    fun r(level: Int) = glide.trimMemory(level)

    companion object {
        @JvmStatic
        fun c(context: Context): c = c(Glide.get(context))
    }
}
