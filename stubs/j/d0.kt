// Stands in for OkHttp's Request (okhttp3.Request, served) under its lost name j.d0, with the scrambled members the
// code calls: i() = newBuilder(); on the builder a(name, value) = addHeader, h(name) = removeHeader, b() = build().
package j

import okhttp3.Request

class d0(val request: Request) {

    fun i(): a = a(request.newBuilder())

    /** Request.Builder. */
    class a(private val builder: Request.Builder) {
        fun a(name: String, value: String): a = apply { builder.addHeader(name, value) }

        fun h(name: String): a = apply { builder.removeHeader(name) }

        fun b(): d0 = d0(builder.build())
    }
}
