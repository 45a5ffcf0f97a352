// Stands in for uCrop's MimeType helper as PictureSelector's fork ships it (com.yalantis.ucrop.util.MimeType), which
// no served artifact carries: eqImage hands on to PictureSelector's own PictureMimeType.isHasImage.
package com.yalantis.ucrop.util

import com.luck.picture.lib.config.PictureMimeType

object MimeType {

    @JvmStatic
    fun eqImage(mimeType: String?): Boolean = PictureMimeType.isHasImage(mimeType)
}
