package app.channel.mapper

import com.u17173.ark_data.model.Embed
import com.u17173.ark_data.model.InviteEmbed
import com.u17173.ark_data.model.NormalEmbed
import com.u17173.ark_data.vm.EmbedsVm
import com.u17173.ark_data.vm.InviteEmbedVm
import com.u17173.ark_data.vm.NormalEmbedVm

class EmbedMapper {
    companion object {
        /**
         * One view model per embed, in order; each keeps whichever of invite and normal the embed
         * carries.
         */
        fun toEmbedsVmList(embeds: List<Embed>): List<EmbedsVm> {
            return embeds.map {
                EmbedsVm(
                    invite = it.invite?.let { invite -> toInviteEmbedVm(invite) },
                    normal = it.normal?.let { normal -> toNormalEmbedVm(normal) }
                )
            }
        }

        private fun toInviteEmbedVm(invite: InviteEmbed): InviteEmbedVm {
            return InviteEmbedVm(
                inviteCode = invite.inviteCode,
                serverIcon = invite.server?.icon,
                serverTitle = invite.server?.title,
                serverMemberCount = invite.server?.count ?: 0
            )
        }

        /**
         * The site icon is the proxied favicon when the server gives one, else the site's own.
         */
        private fun toNormalEmbedVm(normal: NormalEmbed): NormalEmbedVm {
            return NormalEmbedVm(
                url = normal.url,
                title = normal.title,
                image = normal.image,
                favicon = normal.host?.proxyFavicon?.url ?: normal.host?.favicon,
                siteName = normal.host?.siteName
            )
        }
    }
}
