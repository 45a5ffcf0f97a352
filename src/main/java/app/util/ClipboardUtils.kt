/*
 * A lazily created singleton, reached through get or getInstance, that copies text to the system
 * clipboard through the application held by AppManager.
 */
package app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.syvonia.scaffold.common.config.AppManager

class ClipboardUtils private constructor() {

    /**
     * Puts text on the system clipboard as plain text.
     */
    fun copy(text: String) {
        val clipboard = AppManager.instance.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The new plain-text clip replaces whatever clip was primary before.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    companion object {
        private val sInstance: ClipboardUtils by lazy { ClipboardUtils() }

        @JvmStatic
        fun get(): ClipboardUtils = sInstance

        @JvmStatic
        fun getInstance(): ClipboardUtils = sInstance
    }
}
