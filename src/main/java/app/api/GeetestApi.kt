/*
 * Declares two Retrofit endpoints under geetest/: a GET register and a POST validate that sends a
 * raw e0 body, each emitted as an Observable.
 */
package app.api

import com.google.gson.JsonObject as m_2
import io.reactivex.Observable
import okhttp3.RequestBody as e0
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface GeetestApi {

    @GET("geetest/register")
    fun register(): Observable<m_2>

    @POST("geetest/validate")
    fun postGeetestValidate(@Body params: e0): Observable<m_2>
}
