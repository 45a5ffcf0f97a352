/*
 * Fetches upload parameters by awaiting the token endpoint and returning its body without
 * unwrapping.
 */
package app.remote.api

import com.u17173.ark_data.model.UploadParam
import app.api.UploadTokenApi
import retrofit2.await

class UploadSourceImpl(private val uploadApi: UploadTokenApi) : UploadSource {
    override suspend fun getUploadParam(): UploadParam {
        return uploadApi.getUploadToken().await()
    }
}
