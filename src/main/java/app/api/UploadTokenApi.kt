/*
 * Fetches upload parameters through a single Retrofit GET to qiniu_uptoken.
 */
package app.api

import com.u17173.ark_data.model.UploadParam
import retrofit2.Call
import retrofit2.http.GET

interface UploadTokenApi {
    @GET("qiniu_uptoken")
    fun getUploadToken(): Call<UploadParam>
}
