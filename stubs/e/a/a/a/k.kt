// Stands in for the ImagePreview library's entry (cc.shinichi.library.ImagePreview, not served by any registry reached
// here) under its lost name: B(context), G(index), F(image list), E(single image), D(download folder), J(show download
// button), I(show close button), H(load strategy), C(download icon) set the preview up; K() starts it. The stand-in
// shows the chosen image in the system's viewer (ACTION_VIEW); the other options have no viewer of their own to style.
package e.a.a.a

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

class k {
    private var context: Context? = null
    private var index = 0
    private var images: List<String> = emptyList()

    fun B(context: Context): k = apply { this.context = context }

    fun G(index: Int): k = apply { this.index = index }

    fun F(imageInfoList: List<e.a.a.b.a>): k = apply { images = imageInfoList.map { it.origin } }

    fun E(image: String): k = apply { images = listOf(image) }

    fun D(folderName: String): k = this

    fun J(showDownButton: Boolean): k = this

    fun I(showCloseButton: Boolean): k = this

    fun H(loadStrategy: b): k = this

    fun C(downIconResId: Int): k = this

    fun K() {
        val context = context ?: return
        val image = images.getOrNull(index) ?: return
        val uri = if (image.startsWith("/")) Uri.fromFile(File(image)) else Uri.parse(image)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }
}
