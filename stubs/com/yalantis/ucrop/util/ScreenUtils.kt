// Stands in for uCrop's ScreenUtils (com.yalantis.ucrop.util; in none of the served uCrop or PictureSelector
// artifacts): dip2px, dp to whole pixels at the context's density.
package com.yalantis.ucrop.util

import android.content.Context

object ScreenUtils {
    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int = (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
