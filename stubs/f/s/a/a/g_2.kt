// Stands in for a channel reader under its lost name (Walle's WalleChannelReader, com.meituan.android.walle, which
// Maven Central doesn't serve): b(context, default) = getChannel. Walle reads the channel written into the signed APK;
// this one reads the application's manifest meta-data "CHANNEL" and gives the default when there is none.
package f.s.a.a

import android.content.Context
import android.content.pm.PackageManager

class g_2 {
    companion object {
        @JvmStatic
        fun b(context: Context, defaultChannel: String?): String? {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            return info.metaData?.getString("CHANNEL") ?: defaultChannel
        }
    }
}
