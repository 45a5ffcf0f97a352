/*
 * Builds the shared Gson, OkHttpClient and Retrofit objects, each from a builder that an optional
 * configuration callback may adjust before the object is built. Callers must produce the Gson and
 * the OkHttpClient first, because provideRetrofit takes both as arguments. The three nested
 * interfaces are those callbacks, and each receives the Application as its Context.
 */
package com.syvonia.scaffold.common.config.modlue

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class NetWorkModule {


    fun provideGson(
        application: Application,
        gsonConfiguration: GsonConfiguration?
    ): Gson {
        val builder = GsonBuilder()
        if (gsonConfiguration != null) {
            gsonConfiguration.config(application, builder)
        }
        return builder.create()
    }

    fun provideOkHttpClient(
        application: Application,
        okHttpClientConfiguration: OkHttpClientConfiguration?,
        okHttpClientBuilder: OkHttpClient.Builder
    ): OkHttpClient {
        // The builder comes from the caller, so anything it already holds is kept and the
        // configuration only adds to it.
        if (okHttpClientConfiguration != null) {
            okHttpClientConfiguration.config(application, okHttpClientBuilder)
        }
        return okHttpClientBuilder.build()
    }

    fun provideRetrofit(
        application: Application,
        retrofitConfiguration: RetrofitConfiguration?,
        retrofitBuilder: Retrofit.Builder,
        okHttpClient: OkHttpClient,
        baseUrl: HttpUrl?,
        gson: Gson
    ): Retrofit {
        // 如果baseUrl 为空，可以在application实现的时候重新设置baseUrl
        retrofitBuilder.apply {
            baseUrl?.let {
                // Inside apply this is the same builder, so a null baseUrl simply skips the call.
                retrofitBuilder.baseUrl(it)
            }
            client(okHttpClient)
            addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            // Added before the configuration runs, so this Gson converter is consulted ahead of
            // any converter the configuration adds.
            addConverterFactory(GsonConverterFactory.create(gson))
        }
        // The configuration runs after the defaults, so it can replace the base URL or client.
        // Retrofit.build() throws if no base URL has been set by this point.
        if (retrofitConfiguration != null) {
            retrofitConfiguration.config(application, retrofitBuilder)
        }
        return retrofitBuilder.build()
    }


    interface GsonConfiguration {
        fun config(context: Context, gsonBuilder: GsonBuilder)
    }

    interface OkHttpClientConfiguration {
        fun config(context: Context, builder: OkHttpClient.Builder)
    }

    interface RetrofitConfiguration {
        fun config(context: Context, builder: Retrofit.Builder)
    }
}
