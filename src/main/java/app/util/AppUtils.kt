/*
 * Reads the installed package's version name and version code from the PackageManager, and falls
 * back to "" for a missing name.
 */
package app.util

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object AppUtils {

    @JvmStatic
    fun versionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * PackageInfoCompat returns the long version code on both old and new API levels.
     */
    @JvmStatic
    fun versionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
}
