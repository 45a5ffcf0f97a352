/*
 * Wraps the Geetest register and validate calls as deferred Observables, so each subscription
 * issues a new request.
 */
package app.remote.api

import app.api.GeetestApi
import com.google.gson.JsonObject as GeetestResult
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class GeetestRepository(private val geetestApi: GeetestApi) {

    fun registerGeetest(): Observable<GeetestResult> {
        return Observable.defer { geetestApi.register() }
    }

    fun verify(params: String): Observable<GeetestResult> {
        // The params string is sent unchanged as a UTF-8 JSON body.
        return Observable.defer {
            geetestApi.postGeetestValidate(params.toRequestBody("application/json;charset=utf-8".toMediaType()))
        }
    }
}
