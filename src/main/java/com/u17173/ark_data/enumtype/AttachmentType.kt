/*
 * String tags that separate image attachments from generic file attachments.
 */
package com.u17173.ark_data.enumtype

/**
 * 附件类型
 */
annotation class AttachmentType {
    companion object {

        const val IMAGE = "image"
        const val FILE = "file"

    }
}
