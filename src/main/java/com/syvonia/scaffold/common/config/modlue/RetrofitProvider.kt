/*
 * Keeps one lazily created RetrofitProvider for the process, which holds the networking objects.
 * inject must run before any property is read, or lateinit throws
 * UninitializedPropertyAccessException.
 */
package com.syvonia.scaffold.common.config.modlue

import com.google.gson.Gson
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class RetrofitProvider {
  companion object {
    /**
     * Names the Java getter instanceOf so it does not clash with getInstance().
     */
    @get:JvmName("instanceOf")
    val instance: RetrofitProvider by lazy {
      RetrofitProvider()
    }

    @JvmStatic
    fun getInstance(): RetrofitProvider = instance
  }

  lateinit var okHttpClient: OkHttpClient
  lateinit var retrofit: Retrofit
  lateinit var gson: Gson
  fun inject(okHttpClient: OkHttpClient, retrofit: Retrofit, gson: Gson) {
    this.gson = gson
    this.okHttpClient = okHttpClient
    this.retrofit = retrofit
  }
}
