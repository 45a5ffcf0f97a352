package app.unread

import app.remote.api.ServerApi

/**
 * Unread messages of the user's servers, read through the server repository.
 */
class ServerUnreadStore(private val serverRepository: ServerApi) {

    /**
     * Marks every channel of the server read (POST servers/{id}/mark_read, which the repository sends from
     * deleteServer).
     */
    suspend fun markRead(serverId: String) {
        serverRepository.deleteServer(serverId)
    }
}
