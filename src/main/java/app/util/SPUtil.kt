package app.util

import android.content.Context
import android.content.SharedPreferences
import com.syvonia.scaffold.common.config.AppManager

/**
 * The user's values kept across starts (the login token ...), in SharedPreferences.
 */
class SPUtil private constructor(context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences("sp_util", Context.MODE_PRIVATE)

    fun contains(key: String): Boolean = preferences.contains(key)

    /**
     * "" when the key is not set.
     */
    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun put(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    /**
     * 0 when the key is not set.
     */
    fun getLong(key: String): Long = preferences.getLong(key, 0L)

    fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    companion object {
        private val sInstance: SPUtil by lazy { SPUtil(AppManager.instance.app) }

        @JvmStatic
        fun getInstance(): SPUtil = sInstance
    }
}
