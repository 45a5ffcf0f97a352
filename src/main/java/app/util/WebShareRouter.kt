package app.util

object WebShareRouter {


    /**
     * 解析链接获取类容Id
     */

    fun lastPathSegment(path: String?): String? {
        try {
            // Returns the text after the last slash, or the whole string when there is no slash.
            // Null input throws inside the try and yields null.
            return path!!.substring(path.lastIndexOf("/") + 1)

        } catch (e: Exception) {
        }
        return null
    }

    /**
     * 识别 H5 分享链接并解析其中的内容 Id
     */
    fun routeShareUrl(url : String) {

        if (url.startsWith("challenge://webshare/circle")) {
            lastPathSegment(url)
            return
        }
        if (url.startsWith("challenge://webshare/challenge")) {
            lastPathSegment(url)
            return
        }
        if (url.startsWith("challenge://webshare/post-detail")) {
            lastPathSegment(url)
            return
        }
        if (url.startsWith("challenge://webshare/collection-detail")) {
            lastPathSegment(url)
            return
        }
    }

}
