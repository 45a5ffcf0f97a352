/*
 * Replaces a color's alpha byte with alpha×255, truncated, and keeps the RGB bits. For example,
 * "#FF0000" with 0.5 gives 0x7FFF0000; parseColor throws on an unparseable string.
 */
package app.util

import android.graphics.Color

object ColorUtils {
   
    @JvmStatic
    fun parseColorWithAlpha(color : String, alpha : Float) : Int {
        val colorInt = Color.parseColor(color)
        return (colorInt and 0x00FFFFFF) or ((255 * alpha).toInt() shl 24)
    }

    @JvmStatic
    fun withAlpha(colorInt : Int, alpha : Float) : Int {
        return (colorInt and 0x00FFFFFF) or ((255 * alpha).toInt() shl 24)
    }

}
