/*
 * Reads the screen size in pixels and converts between dp and pixels, using the display metrics of
 * the application resources fetched lazily from AppManager on first use.
 */
package com.syvonia.scaffold.utils

import android.content.res.Resources
import com.syvonia.scaffold.common.config.AppManager

class ScreenUtil {
    companion object{
        private val resources:Resources by lazy {
            AppManager.instance.app.resources
        }
        fun getScreenHeight():Int{
            return resources.displayMetrics.heightPixels
        }
        fun getScreenWidth():Int{
            return resources.displayMetrics.widthPixels
        }
        fun dp2px(dpValue:Float):Int{
            val scale = resources.displayMetrics.density
            // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75
            // gives 27.5 + 0.5 = 28 px.
            return (dpValue*scale+0.5f).toInt()
        }
        fun px2db(pxValue:Int):Int{
            val scale = resources.displayMetrics.density
            return (pxValue/scale+0.5f).toInt()
        }


    }
}
