package app.unread

import app.remote.api.ServerApi

/**
 * Unread messages of the user's servers, read through the server repository.
 */
class ServerUnreadStore(private val serverRepository: ServerApi)
