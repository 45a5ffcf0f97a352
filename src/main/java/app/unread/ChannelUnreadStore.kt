package app.unread

/**
 * Unread messages of the open server's channels.
 */
class ChannelUnreadStore
