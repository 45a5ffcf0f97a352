package app.net

import android.graphics.drawable.Drawable
import com.syvonia.scaffold.utils.ResourcesUtil
import com.u17173.ark_client_android.R

/**
 * Picks the channel icon and title color by privacy and active state:
 * private and active, private and inactive (gray), or public.
 */
object ChannelIcons {

    /**
     * Only private channels depend on isActive; public channels get the same icon whether active
     * or not.
     */
    fun getIcon(isPrivate: Boolean, isActive: Boolean): Drawable? {
        return when {
            isPrivate && isActive -> ResourcesUtil.getDrawable(R.drawable.channel_normal_private_icon)
            isPrivate -> ResourcesUtil.getDrawable(R.drawable.ic_channel_noraml_private_gray)
            else -> ResourcesUtil.getDrawable(R.drawable.channel_normal_icon)
        }
    }

    /**
     * Private active channels share the public title color; only inactive private channels use the
     * private title color.
     */
    fun getTextColor(isPrivate: Boolean, isActive: Boolean): Int {
        return when {
            isPrivate && isActive -> ResourcesUtil.getColor(R.color.base_text_1_color)
            isPrivate -> ResourcesUtil.getColor(R.color.channel_private_title)
            else -> ResourcesUtil.getColor(R.color.base_text_1_color)
        }
    }
}
