// Stands in for the ImagePreview library's image (cc.shinichi.library.bean.ImageInfo, JitPack only) under its lost
// name: the big picture's address and its thumbnail's.
package e.a.a.b

open class a {
    private var originUrl: String? = null
    private var thumbnailUrl: String? = null

    fun getOriginUrl(): String? = originUrl

    fun setOriginUrl(url: String?) {
        originUrl = url
    }

    fun getThumbnailUrl(): String? = thumbnailUrl

    fun setThumbnailUrl(url: String?) {
        thumbnailUrl = url
    }
}
