package shared.app.common.time

import java.util.Date

/**
 * How long ago a member was last online, as the member list shows it under an offline member's name.
 */
fun Date.formatLastSeen(): String {
    val minutes = (System.currentTimeMillis() - time) / 60_000
    return when {
        minutes < 1 -> "刚刚在线"
        minutes < 60 -> "${minutes}分钟前在线"
        minutes < 24 * 60 -> "${minutes / 60}小时前在线"
        else -> "${minutes / (24 * 60)}天前在线"
    }
}
