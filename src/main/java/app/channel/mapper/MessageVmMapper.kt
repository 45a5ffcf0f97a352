/*
 * Produces fresh message view models from existing ones. copyMessage is the entry point: it
 * rebuilds the sender as a new UserVm, picks a per-type copy function by the concrete subtype, and
 * then assigns the rebuilt user onto the result. The text, image, file, video and sticker copies
 * pass user as null and rely on that later assignment. The system remind and pinned copies pass
 * the source user through, and copyMessage then replaces it.
 */
package app.channel.mapper

import com.u17173.ark_data.vm.FileVm
import com.u17173.ark_data.vm.ImageVm
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.PinnedVm
import com.u17173.ark_data.vm.PrivateChatTopMessageVm
import com.u17173.ark_data.vm.StickerVm
import com.u17173.ark_data.vm.SystemRemindVm
import com.u17173.ark_data.vm.TextVm
import com.u17173.ark_data.vm.UnReadMessageVm
import com.u17173.ark_data.vm.UserVm
import com.u17173.ark_data.vm.VideoVm

object MessageVmMapper {

    /**
     * Called directly, this returns a copy with no user. Only copyMessage restores a user, so a
     * caller that needs the sender should go through copyMessage instead.
     */
    fun copyText(vm: TextVm): TextVm {
        return TextVm(
            id = vm.id,
            clientId = vm.clientId,
            pinned = vm.pinned,
            user = null,
            time = vm.time,
            continuous = vm.continuous,
            edited = vm.edited,
            state = vm.state,
            reactions = vm.reactions,
            type = vm.type,
            renderNode = vm.renderNode,
            content = vm.content,
            mentions = vm.mentions,
            mentionEveryone = vm.mentionEveryone,
            embeds = vm.embeds,
            quoteMessage = vm.quoteMessage,
            renderContent = vm.renderContent,
            pos = vm.pos,
            subscribeChannel = vm.subscribeChannel,
            channelId = vm.channelId,
            pinnedUserName = vm.pinnedUserName,
            highlight = vm.highlight,
            pinnedUserId = vm.pinnedUserId

        )
    }

    /**
     * As with copyText, user is left null here, and the image-specific fields are passed through
     * unchanged.
     */
    fun copyImage(vm: ImageVm): ImageVm {
        return ImageVm(
            id = vm.id,
            clientId = vm.clientId,
            pinned = vm.pinned,
            user = null,
            time = vm.time,
            continuous = vm.continuous,
            edited = vm.edited,
            state = vm.state,
            reactions = vm.reactions,
            type = vm.type,
            filename = vm.filename,
            size = vm.size,
            url = vm.url,
            width = vm.width,
            height = vm.height,
            content = vm.content,
            mimeTye = vm.mimeTye,
            pos = vm.pos,
            subscribeChannel = vm.subscribeChannel,
            channelId = vm.channelId,
            quoteMessage = vm.quoteMessage,
            bitmap = vm.bitmap,
            previewImageInfo = vm.previewImageInfo,
            pinnedUserName = vm.pinnedUserName,
            highlight = vm.highlight,
            pinnedUserId = vm.pinnedUserId
        )
    }

    /**
     * The user is null until copyMessage assigns one. The file-specific filename, size, url and
     * fileType are passed through.
     */
    fun copyFile(vm: FileVm): FileVm {
        return FileVm(
            id = vm.id,
            clientId = vm.clientId,
            pinned = vm.pinned,
            user = null,
            time = vm.time,
            continuous = vm.continuous,
            edited = vm.edited,
            state = vm.state,
            reactions = vm.reactions,
            type = vm.type,
            filename = vm.filename,
            size = vm.size,
            url = vm.url,
            fileType = vm.fileType,
            content = vm.content,
            pos = vm.pos,
            subscribeChannel = vm.subscribeChannel,
            channelId = vm.channelId,
            quoteMessage = vm.quoteMessage,
            pinnedUserName = vm.pinnedUserName,
            highlight = vm.highlight,
            pinnedUserId = vm.pinnedUserId
        )
    }

    /**
     * The user is null until copyMessage assigns one. The video URL, preview URL, filename and
     * bitmap are passed through.
     */
    fun copyVideo(vm: VideoVm): VideoVm {
        return VideoVm(
            id = vm.id,
            clientId = vm.clientId,
            pinned = vm.pinned,
            user = null,
            time = vm.time,
            continuous = vm.continuous,
            edited = vm.edited,
            state = vm.state,
            reactions = vm.reactions,
            type = vm.type,
            subscribeChannel = vm.subscribeChannel,
            channelId = vm.channelId,
            pos = vm.pos,
            content = vm.content,
            videoUrl = vm.videoUrl,
            filename = vm.filename,
            previewUrl = vm.previewUrl,
            quoteMessage = vm.quoteMessage,
            bitmap = vm.bitmap,
            pinnedUserName = vm.pinnedUserName,
            highlight = vm.highlight,
            pinnedUserId = vm.pinnedUserId
        )
    }

    /**
     * The user is null until copyMessage assigns one. The sticker identity, dimensions, key and
     * format are passed through.
     */
    fun copySticker(vm: StickerVm): StickerVm {
        return StickerVm(
            id = vm.id,
            clientId = vm.clientId,
            pinned = vm.pinned,
            user = null,
            time = vm.time,
            continuous = vm.continuous,
            edited = vm.edited,
            state = vm.state,
            reactions = vm.reactions,
            type = vm.type,
            description = vm.description,
            stickerId = vm.stickerId,
            stickerSetId = vm.stickerSetId,
            width = vm.width,
            height = vm.height,
            key = vm.key,
            content = vm.content,
            pos = vm.pos,
            subscribeChannel = vm.subscribeChannel,
            channelId = vm.channelId,
            quoteMessage = vm.quoteMessage,
            format = vm.format,
            pinnedUserName = vm.pinnedUserName,
            highlight = vm.highlight,
            pinnedUserId = vm.pinnedUserId
        )
    }

    /**
     * Unlike the media copies, this keeps the source user, so a direct call still returns a
     * message with a sender.
     */
    fun copySystemRemind(vm: SystemRemindVm): SystemRemindVm {
        return SystemRemindVm(
            id = vm.id,
            clientId = vm.clientId,
            pinned = vm.pinned,
            user = vm.user,
            time = vm.time,
            continuous = vm.continuous,
            edited = vm.edited,
            state = vm.state,
            reactions = vm.reactions,
            type = vm.type,
            welcomeText = vm.welcomeText,
            content = vm.content,
            pos = vm.pos,
            subscribeChannel = vm.subscribeChannel,
            channelId = vm.channelId,
            quoteMessage = vm.quoteMessage,
            welcodeUser = vm.welcodeUser,
            pinnedUserName = vm.pinnedUserName,
            highlight = vm.highlight,
            pinnedUserId = vm.pinnedUserId
        )
    }

    /**
     * Keeps the source user, like copySystemRemind, and carries pinnedMessageId so the copy still
     * points at the message that was pinned.
     */
    fun copyPinned(vm: PinnedVm): PinnedVm {
        return PinnedVm(
            id = vm.id,
            clientId = vm.clientId,
            pinned = vm.pinned,
            user = vm.user,
            time = vm.time,
            continuous = vm.continuous,
            edited = vm.edited,
            state = vm.state,
            reactions = vm.reactions,
            type = vm.type,
            content = vm.content,
            pinnedMessageId = vm.pinnedMessageId,
            pos = vm.pos,
            subscribeChannel = vm.subscribeChannel,
            channelId = vm.channelId,
            quoteMessage = vm.quoteMessage,
            pinnedUserName = vm.pinnedUserName,
            highlight = vm.highlight,
            pinnedUserId = vm.pinnedUserId
        )
    }
    fun copyMessage(src: MessageVm): MessageVm {
        // Rebuilds the sender from the nine listed fields of the source user. When src has no
        // user, userVm is null and the result ends up with no user.
        val userVm = src.user?.let { user ->
            UserVm(
                type = user.type,
                avatarVm = user.avatarVm,
                showUser = user.showUser,
                districtLabel = user.districtLabel,
                username = user.username,
                gender = user.gender,
                online = user.online,
                roles = user.roles,
                showRole = user.showRole
            )
        }
        // The when has no else branch, so it must cover every MessageVm subtype. Adding a new
        // subtype will not compile until a branch is added here.
        return when (src) {
            is TextVm -> copyText(src)
            is ImageVm -> copyImage(src)
            is FileVm -> copyFile(src)
            is VideoVm -> copyVideo(src)
            is StickerVm -> copySticker(src)
            is SystemRemindVm -> copySystemRemind(src)
            is PinnedVm -> copyPinned(src)
            is PrivateChatTopMessageVm,
            is UnReadMessageVm -> src
        }.also {
            // For PrivateChatTopMessageVm and UnReadMessageVm, the returned object is src itself,
            // so this assignment changes the caller's original message rather than a copy.
            it.user = userVm
        }

    }
}
