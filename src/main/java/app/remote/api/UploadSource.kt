/*
 * Declares the suspend contract for obtaining upload parameters.
 */
package app.remote.api

import com.u17173.ark_data.model.UploadParam

interface UploadSource {
    suspend fun getUploadParam(): UploadParam
}
