/*
 * Sends one InviteServerVm under the key "invite_server" with the path
 * "/page/chat/invite/messages", and ends the chain with B().
 */
package app.navigation.page

import com.u17173.ark_data.vm.InviteServerVm

interface ChatInviteMessagesRoute {

    companion object ChatInviteMessagesNavigator {

        fun navigate(inviteServerVm: InviteServerVm) {
            f.a.a.b.e.a.c().a("/page/chat/invite/messages")
                .N("invite_server", inviteServerVm)
                .B()
        }
    }
}
