package app.util

import android.content.Context
import android.content.SharedPreferences
import com.syvonia.scaffold.common.config.AppManager

/**
 * The app's settings kept across starts (the server platform, flags of tips already shown ...), in SharedPreferences.
 */
class PlatformSettings private constructor(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences("platform_settings", Context.MODE_PRIVATE)

    fun getInt(key: String, defValue: Int = 0): Int = preferences.getInt(key, defValue)

    fun getBoolean(key: String, defValue: Boolean = false): Boolean = preferences.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    companion object {
        @Volatile
        private var sInstance: PlatformSettings? = null

        /**
         * The first call fixes the instance, on the application context.
         */
        @JvmStatic
        fun getInstance(context: Context): PlatformSettings =
            sInstance ?: synchronized(this) {
                sInstance ?: PlatformSettings(context.applicationContext).also { sInstance = it }
            }

        /**
         * On the application held by AppManager.
         */
        @JvmStatic
        fun getInstance(): PlatformSettings = getInstance(AppManager.instance.app)

        @JvmStatic
        fun instance(): PlatformSettings = getInstance()
    }
}
