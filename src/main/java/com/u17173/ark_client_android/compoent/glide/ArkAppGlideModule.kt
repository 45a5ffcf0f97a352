/*
 * Sets up Glide so that GlideUrl models read as InputStream are handled by the object returned
 * from a call given HttpClientProvider's okHttpClient. That entry replaces the one Glide had, and
 * default builder options are kept.
 */
package com.u17173.ark_client_android.compoent.glide

import android.content.Context
import com.syvonia.scaffold.common.config.modlue.RetrofitProvider as HttpClientProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

@GlideModule
class ArkAppGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.replace(
                GlideUrl::class.java, InputStream::class.java,
                f.c.a.n.a.c.a(HttpClientProvider.instance.okHttpClient))
    }

    /**
     * Returning false stops Glide from scanning the manifest for old-style GlideModule entries.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
