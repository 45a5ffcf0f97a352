/*
 * Returns the service hub's upload repository when invoked, for use as a lazy initializer.
 */
package app.chat.send

import app.data.ServiceHub
import app.remote.api.UploadSourceImpl

object FileDaoGetter : Function0<UploadSourceImpl> {
    override operator fun invoke(): UploadSourceImpl = ServiceHub.getInstance().uploadRepository
}
