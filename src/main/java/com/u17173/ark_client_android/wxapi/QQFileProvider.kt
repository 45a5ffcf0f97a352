/*
 * Inherits all AndroidX FileProvider behaviour unchanged and differs only by its own class name.
 */
package com.u17173.ark_client_android.wxapi

import androidx.core.content.FileProvider

class QQFileProvider : FileProvider() {
}
