/*
 * Pairs the video URL, preview URL and file name with keys ending in "_params", and sends them
 * with the path "/page/channel/video" through one chain.
 */
package app.navigation.page

interface ChannelVideoRoute {

    companion object ChannelVideoNavigator {

        fun navigate(videoUrl: String, previewUrl: String, filename: String) {
            f.a.a.b.e.a.c().a("/page/channel/video")
                .Q("video_url_params", videoUrl)
                .Q("preview_url_params", previewUrl)
                .Q("filename_params", filename)
                .B()
        }
    }
}
