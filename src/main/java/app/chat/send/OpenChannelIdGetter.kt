/*
 * Reads "open_channel_id" from the global cache, yielding null when absent or not a String.
 */
package app.chat.send

import com.syvonia.scaffold.common.config.modlue.CacheProvider

object OpenChannelIdGetter : Function0<String?> {
    override operator fun invoke(): String? = CacheProvider.getInstance().globalCache.get("open_channel_id") as? String
}
