/*
 * Resolves color, dimension, drawable and string resources through the application held by
 * AppManager, so callers need no Context of their own. The application is fetched lazily on first
 * use, so AppManager must already hold it before any of these methods is called.
 */
package com.syvonia.scaffold.utils

import android.app.Application
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.syvonia.scaffold.common.config.AppManager

/**
 * 获取资源工具类
 */
class ResourcesUtil {
    companion object {
        private val app:Application by lazy {
            AppManager.instance.app
        }
        fun getColor(@ColorRes id:Int):Int{
            return ContextCompat.getColor(app,id)
        }
        /**
         * Resources.getDimension returns the value already scaled to pixels for the current
         * display, as a float.
         */
        fun getDimens(@DimenRes id:Int):Float{
            return app.resources.getDimension(id)
        }

        fun getDrawable(@DrawableRes id:Int):Drawable?{
            return ContextCompat.getDrawable(AppManager.instance.app,id)
        }

        fun getString(@StringRes id:Int):String{
            return app.resources.getString(id)
        }

    }

}
