/*
 * Returns the service hub's message repository when invoked, serving as a lazy initializer.
 */
package app.chat.send

import app.data.ServiceHub
import app.remote.api.MessageRepositoryImpl

object ChannelDaoGetter : Function0<MessageRepositoryImpl> {
    override operator fun invoke(): MessageRepositoryImpl = ServiceHub.getInstance().messageRepository
}
