package com.u17173.ark_client_android.compoent.dispatch

import android.content.Context
import app.chat.quote.QuoteDialog
import app.imagepreview.ImagePreviewer
import app.navigation.page.ChannelDownloadRoute
import app.navigation.page.ChannelVideoRoute
import app.net.ImageUrls
import com.u17173.ark_data.vm.FileVm
import com.u17173.ark_data.vm.ImageVm
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.StickerVm
import com.u17173.ark_data.vm.SystemRemindVm
import com.u17173.ark_data.vm.TextVm
import com.u17173.ark_data.vm.VideoVm
import java.lang.ref.WeakReference

/**
 * Opens a message asked for from a list that is not the chat (the pinned messages) as the chat does: text in the
 * quote dialog, a picture or sticker in the image preview, a video in its player, a file in its download page.
 */
class MessageActionDispatcher {

    private val imageViewer by lazy { ImagePreviewer() }

    fun dispatch(context: WeakReference<Context>, message: MessageVm) {
        val activity = context.get() ?: return
        when (message) {
            is TextVm -> message.renderContent?.run { QuoteDialog(activity, this).show() }
            is ImageVm -> imageViewer.previewPicture(context, message.filename ?: "", message.url)
            is VideoVm -> ChannelVideoRoute.navigate(message.videoUrl ?: "", message.previewUrl ?: "", message.filename ?: "")
            is FileVm -> ChannelDownloadRoute.navigate(message.filename ?: "", message.size, message.url ?: "", message.id)
            is StickerVm -> imageViewer.previewPicture(context, message.description ?: "", ImageUrls.buildImageUrl(message.key, 0, 0))
            is SystemRemindVm -> message.welcomeText?.run { QuoteDialog(activity, this).show() }
            else -> {}
        }
    }
}
