/*
 * Builds URLs from the current platform's hosts: invite links, random attachment key prefixes, an
 * imageslim suffix and CDN image URLs.
 */
package app.net

import app.util.UuidGenerator

class ImageUrls {
    companion object {
        fun buildInviteLink(inviteCode: String): String = "${PlatformConfigs.hostUrl.url}i/$inviteCode"

        fun getAttachmentPrefix(): String = "ark/attachments/${UuidGenerator.randomUuid()}"

        fun appendSlimSuffix(prefix: String?): String? = prefix?.plus("?imageslim")

        /**
         * A width or height of 0 leaves out the imageView2 resize parameters.
         */
        fun buildImageUrl(key: String?, width: Int, height: Int): String = if (width == 0 || height == 0) {
            "${PlatformConfigs.cdnUrl.url}$key"
        } else {
            "${PlatformConfigs.cdnUrl.url}$key?imageView2/1/w/$width/h/$height"
        }
    }
}
