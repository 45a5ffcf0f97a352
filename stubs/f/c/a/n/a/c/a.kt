// Stands in for Glide's OkHttp 3 integration OkHttpUrlLoader.Factory under the lost name f.c.a.n.a.c.a: hands on to the
// served com.github.bumptech.glide:okhttp3-integration.
package f.c.a.n.a.c

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import okhttp3.Call

class a(client: Call.Factory) : OkHttpUrlLoader.Factory(client)
