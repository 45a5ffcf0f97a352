/*
 * Computes a thumbnail's pixel width and height from an image's size: the aspect ratio is clamped
 * to 3:7 to 7:3, the longer side is clamped to 90dp to 162dp wide or 90dp to 200dp tall, and the
 * other side follows from the clamped ratio.
 */
package app.net

import com.syvonia.scaffold.utils.ScreenUtil

/**
 * 图片缩略计算
 */
class ImageSizeCalculator {
    companion object {
        fun fitSize(width: Int, height: Int): Pair<Int, Int> {
            var imgWidth = width
            var imgHeight = height
            var ratio = imgWidth.toFloat() / imgHeight
            if (ratio < 3.0f / 7.0f) {
                ratio = 3.0f / 7
            } else if (ratio > 7.0f / 3.0f) {
                ratio = 7.0f / 3.0f
            }
            val minHeight = ScreenUtil.dp2px(90f)
            val minWidth = ScreenUtil.dp2px(90f)
            val maxWidth = ScreenUtil.dp2px(162f)
            val maxHeight = ScreenUtil.dp2px(200f)
            // Example: 1000x100 gives ratio 10, clamped to 7/3, so width drops to maxWidth and
            // height becomes maxWidth*3/7; a height of 0 gives an infinite ratio, also clamped to
            // 7/3.
            if (imgWidth >= imgHeight) {
                if (imgWidth > maxWidth) {
                    imgWidth = maxWidth
                } else if (imgWidth < minWidth) {
                    imgWidth = minWidth
                }
                imgHeight = (imgWidth / ratio).toInt()
            } else {
                if (imgHeight > maxHeight) {
                    imgHeight = maxHeight
                } else if (imgHeight < minHeight) {
                    imgHeight = minHeight
                }
                imgWidth = (imgHeight * ratio).toInt()
            }
            return imgWidth to imgHeight
        }
    }
}
