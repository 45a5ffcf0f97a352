package com.syvonia.scaffold.common.config.modlue.cache

import android.app.ActivityManager
import android.content.Context

enum class CacheType {

    /**
     * Values shared by the whole app (open channel, stickers, drafts ...).
     */
    GLOBAL_EXTRAS {
        override fun calculateCacheSize(context: Context): Int {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // 0.5% of the app's memory class, in entries, at most 500
            return minOf((activityManager.memoryClass * 1024 * 0.005f).toInt(), 500)
        }
    };

    /**
     * How many entries a cache of this type holds on this device.
     */
    abstract fun calculateCacheSize(context: Context): Int
}
