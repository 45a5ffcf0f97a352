// Stands in for the ImagePreview library's entry (cc.shinichi.library.ImagePreview, JitPack only) under its lost
// name: B(context), G(index), F(images), E(path) = setImage, D(folder), J(showDownButton), I(showCloseButton),
// H(strategy), C(downIconRes), K() = start. The library's swiping viewer isn't here: K() hands the picture to the
// system's viewer (ACTION_VIEW).
package e.a.a.a

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

class k {
    private var context: Context? = null
    private var index = 0
    private var images: List<e.a.a.b.a> = emptyList()
    private var path: String? = null

    fun B(context: Context): k = apply { this.context = context }

    fun G(index: Int): k = apply { this.index = index }

    fun F(images: List<e.a.a.b.a>): k = apply { this.images = images }

    fun E(path: String): k = apply { this.path = path }

    fun D(folderName: String): k = this

    fun J(showDownButton: Boolean): k = this

    fun I(showCloseButton: Boolean): k = this

    fun H(strategy: b): k = this

    fun C(downIconResId: Int): k = this

    fun K() {
        val context = context ?: return
        val uri = path?.let { Uri.fromFile(File(it)) }
            ?: images.getOrNull(index)?.getOriginUrl()?.let { Uri.parse(it) }
            ?: return
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
