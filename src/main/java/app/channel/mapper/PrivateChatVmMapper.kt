/*
 * Flattens a private chat's channel and target user into a PrivateChatVm, turning a null channel
 * id, username, avatar or user id into an empty string.
 */
package app.channel.mapper

import com.u17173.ark_data.model.PrivateChatModel
import com.u17173.ark_data.vm.PrivateChatVm

class PrivateChatVmMapper {

    companion object {
        fun toPrivateChatVm(privateChatModel: PrivateChatModel): PrivateChatVm {
            // The arguments are positional, so their order must match the PrivateChatVm
            // constructor's parameter order.
            return PrivateChatVm(
                privateChatModel.channel.id ?: "",
                privateChatModel.channel.latestMessageContent,
                privateChatModel.toUser.username ?: "",
                privateChatModel.toUser.avatar ?: "",
                privateChatModel.toUser.id ?: "",
                privateChatModel.unreadChatMessageCount
            )
        }

        fun toPrivateChatVmList(privateChatModels: List<PrivateChatModel>): List<PrivateChatVm> {
            return privateChatModels.map {
                toPrivateChatVm(it)
            }.toList()
        }
    }
}
