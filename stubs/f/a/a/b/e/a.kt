// Stands in for ARouter's launcher (com.alibaba.android.arouter.launcher.ARouter, artifact com.alibaba:arouter-api)
// under its lost name. arouter-api is built on the pre-AndroidX support library, so this small router does its job:
// d(application) = init, c() = getInstance, a(path) = build(path) giving the postcard f.a.a.b.d.a.
// ARouter finds an activity by the path of its @Route annotation; that annotation has CLASS retention, so it can't be
// read at run time. As ARouter's annotation processor does, the build writes the path -> class table instead:
// build/routes.sh greps every `@Route(path = "...")` of the compiled sources into the resource META-INF/routes.txt
// (one `path=class` a line), and the router reads every such resource on the class path.
package f.a.a.b.e

import android.app.Application
import android.content.Context
import f.a.a.b.d.a as Postcard

class a private constructor() {

    fun a(path: String): Postcard = Postcard(path)

    companion object {
        private const val TABLE = "META-INF/routes.txt"
        private val instance = a()

        lateinit var context: Context
            private set

        /** path -> activity class name, read once from every route table on the class path (first one wins). */
        val routes: Map<String, String> by lazy {
            val table = HashMap<String, String>()
            val resources = a::class.java.classLoader!!.getResources(TABLE)
            while (resources.hasMoreElements()) {
                resources.nextElement().openStream().bufferedReader().useLines { lines ->
                    lines.filter { it.contains('=') }.forEach {
                        table.putIfAbsent(it.substringBefore('='), it.substringAfter('='))
                    }
                }
            }
            table
        }

        @JvmStatic
        fun c(): a = instance

        @JvmStatic
        fun d(application: Application) {
            context = application
        }
    }
}
