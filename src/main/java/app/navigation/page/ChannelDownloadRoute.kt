/*
 * Sends the path "/page/channel/download" with the file name, URL, size and message id, each
 * paired with a string key, through one call chain ending in B().
 */
package app.navigation.page

interface ChannelDownloadRoute {

    companion object ChannelDownloadNavigator {

        fun navigate(filename: String, fileSize: Long, fileUrl: String, messageId: String) {
            f.a.a.b.e.a.c().a("/page/channel/download")
                .Q("file_name", filename)
                .Q("file_url", fileUrl)
                .M("file_size", fileSize)
                .Q("message_id", messageId)
                .B()
        }
    }
}
