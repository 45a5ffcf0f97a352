// Stands in for the ImagePreview library's image (cc.shinichi.library.bean.ImageInfo) under its lost name: the original
// and the thumbnail address of one picture; see e.a.a.a.k.
package e.a.a.b

class a {
    var origin: String = ""
        private set
    var thumbnail: String = ""
        private set

    fun setOriginUrl(url: String) {
        origin = url
    }

    fun setThumbnailUrl(url: String) {
        thumbnail = url
    }
}
