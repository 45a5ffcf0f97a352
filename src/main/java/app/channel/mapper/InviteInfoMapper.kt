/*
 * Flattens an InviteInfo and its nested invitor and server into one InviteInfoVm.
 */
package app.channel.mapper

import com.u17173.ark_data.model.InviteInfo
import com.u17173.ark_data.model.InviteInfoVm

class InviteInfoMapper {
    companion object {
        fun toInviteInfoVm(inviteInfo: InviteInfo): InviteInfoVm {
            // The arguments are positional, so their order must match the InviteInfoVm
            // constructor. The server count fills two slots and defaults to 0. A missing server
            // leaves the title empty and the other server fields null.
            return InviteInfoVm(
                inviteInfo.id,
                inviteInfo.invitor?.avatar,
                inviteInfo.invitor?.username,
                inviteInfo.server?.icon,
                inviteInfo.server?.tag?.title,
                (inviteInfo.server?.count ?: 0),
                inviteInfo.server?.title ?: "",
                inviteInfo.server?.id,
                inviteInfo.isJoined,
                inviteInfo.server?.intro,
                (inviteInfo.server?.count ?: 0),
                inviteInfo.inviteCode
            )
        }
    }
}
