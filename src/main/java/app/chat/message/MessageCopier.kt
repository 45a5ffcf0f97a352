/*
 * Copies values from a newly received message view model onto an existing one in place, so the
 * existing object keeps its identity while taking the newer data. copyMessage overwrites the
 * common fields first and then the fields of one subtype, but only when both objects share that
 * subtype. copyRenderedTextVm is a separate entry point that carries over text rendering results.
 * Values are assigned by reference, so afterwards both view models share the same lists and nested
 * objects.
 */
package app.chat.message

import com.u17173.ark_data.vm.FileVm
import com.u17173.ark_data.vm.ImageVm
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.StickerVm
import com.u17173.ark_data.vm.TextVm

/**
 * 替换消息的一些属性
 */
class MessageCopier {

    companion object {
        /**
         * 替换基础消息属性，以及同类型消息的专有属性
         */
        fun copyMessage(oldMessageVm: MessageVm, newMessageVm: MessageVm) {
            oldMessageVm.id = newMessageVm.id
            oldMessageVm.clientId = newMessageVm.clientId
            oldMessageVm.pinned = newMessageVm.pinned
            oldMessageVm.user = newMessageVm.user
            oldMessageVm.time = newMessageVm.time
            oldMessageVm.reactions = newMessageVm.reactions
            oldMessageVm.type = newMessageVm.type
            oldMessageVm.state = newMessageVm.state
            oldMessageVm.state = newMessageVm.state

            // When the two objects are of different subtypes, such as a TextVm and an ImageVm, no
            // branch matches, and only the common fields above are copied.
            when {
                (oldMessageVm is FileVm && newMessageVm is FileVm) -> {
                    copyFileVm(oldMessageVm, newMessageVm)
                }
                (oldMessageVm is ImageVm && newMessageVm is ImageVm) -> {
                    copyImageVm(oldMessageVm, newMessageVm)
                }
                (oldMessageVm is TextVm && newMessageVm is TextVm) -> {
                    copyTextVm(oldMessageVm, newMessageVm)
                }
                (oldMessageVm is StickerVm && newMessageVm is StickerVm) -> {
                    copyStickerVm(oldMessageVm, newMessageVm)
                }
            }
        }

        /**
         * 复制已经渲染过的Text VM
         */
        fun copyRenderedTextVm(oldMessageVm: MessageVm, newMessageVm: MessageVm) {
            // This does nothing unless both objects are TextVm. It copies more than copyTextVm
            // does, adding the render node, content, render content and update time.
            if (oldMessageVm is TextVm && newMessageVm is TextVm) {
                oldMessageVm.renderNode = newMessageVm.renderNode
                oldMessageVm.content = newMessageVm.content
                oldMessageVm.mentions = newMessageVm.mentions
                oldMessageVm.mentionEveryone = newMessageVm.mentionEveryone
                oldMessageVm.embeds = newMessageVm.embeds
                oldMessageVm.renderContent = newMessageVm.renderContent
                // This writes only when the old time exists. If the new time is null, the old
                // updateTime becomes null.
                oldMessageVm.time?.updateTime = newMessageVm.time?.updateTime
            }
        }

        fun copyTextVm(oldVm: TextVm, newVm: TextVm) {
            oldVm.mentions = newVm.mentions
            oldVm.mentionEveryone = newVm.mentionEveryone
            oldVm.embeds = newVm.embeds
        }

        fun copyFileVm(oldVm: FileVm, newVm: FileVm) {
            oldVm.filename = newVm.filename
            oldVm.size = newVm.size
            oldVm.url = newVm.url
            oldVm.fileType = newVm.fileType
            oldVm.content = newVm.content
        }

        fun copyImageVm(oldVm: ImageVm, newVm: ImageVm) {
            oldVm.filename = newVm.filename
            oldVm.size = newVm.size
            oldVm.url = newVm.url
            oldVm.width = newVm.width
            oldVm.height = newVm.height
            oldVm.content = newVm.content
            // Only an existing preview info is updated, and a null one is left null. A missing new
            // message id is stored as an empty string.
            oldVm.previewImageInfo?.apply {
                messageId = newVm.previewImageInfo?.messageId ?: ""
            }
        }

        fun copyStickerVm(oldVm: StickerVm, newVm: StickerVm){
            oldVm.description = newVm.description
            oldVm.stickerId = newVm.stickerId
            oldVm.stickerSetId = newVm.stickerSetId
            oldVm.width = newVm.width
            oldVm.height = newVm.height
            oldVm.key = newVm.key
            oldVm.content = newVm.content
        }
    }

}
