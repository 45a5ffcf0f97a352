// Stands in for OkDownload's DownloadTask (com.liulishuo.okdownload) under its lost name f.o.a.c, handing on to
// OkHttp. a(url, parentDir) = Builder with b(filename), c(minIntervalMillisCallbackProcess),
// d(passIfAlreadyCompleted), a() = build. On the task: k(listener) = enqueue, i() = cancel, l() = getFile,
// L(tag)/A() = setTag/getTag. enqueue downloads the URL into parentDir/filename on a background thread and calls the
// listener (f.o.a.h.l.a) on the main thread: o at start (m first, when no earlier file is there), i with the progress
// at most every interval, g at the end with COMPLETED, CANCELED or ERROR and its cause (an HTTP error status too).
// Every download starts from the beginning: there is no breakpoint store, and no pass for an already completed file.
package f.o.a

import android.os.Handler
import android.os.Looper
import f.o.a.h.e.a as EndCause
import f.o.a.h.e.b as ResumeFailedCause
import f.o.a.h.l.a as DownloadListener
import f.o.a.h.l.b.a.b as Listener4Model
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

class c private constructor(
    private val url: String,
    private val file: File,
    private val minIntervalMillis: Int
) {

    class a(private val url: String, private val parentDir: File) {
        private var filename: String? = null
        private var minIntervalMillis = 3000

        fun b(filename: String) = apply { this.filename = filename }

        fun c(minIntervalMillisCallbackProcess: Int) = apply { minIntervalMillis = minIntervalMillisCallbackProcess }

        fun d(passIfAlreadyCompleted: Boolean) = apply { }

        fun a(): c = c(url, File(parentDir, filename ?: url.substringAfterLast('/')), minIntervalMillis)
    }

    private var tag: Any? = null
    @Volatile
    private var call: Call? = null
    @Volatile
    private var canceled = false

    fun l(): File = file

    fun L(tag: Any?) {
        this.tag = tag
    }

    fun A(): Any? = tag

    fun i() {
        canceled = true
        call?.cancel()
    }

    fun k(listener: DownloadListener) {
        canceled = false
        val model = Listener4Model()
        val fromBeginning = !file.exists()
        main.post {
            if (fromBeginning) listener.m(this, ResumeFailedCause.FILE_NOT_EXIST)
            listener.o(this, model)
        }
        executor.execute {
            val (cause, error) = try {
                download(listener)
                EndCause.COMPLETED to null
            } catch (e: Exception) {
                if (canceled) EndCause.CANCELED to null else EndCause.ERROR to e
            }
            main.post { listener.g(this, cause, error, model) }
        }
    }

    private fun download(listener: DownloadListener) {
        val newCall = client.newCall(Request.Builder().url(url).build())
        call = newCall
        if (canceled) throw IOException("Canceled")
        newCall.execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            val body = response.body ?: throw IOException("no body for $url")
            val total = body.contentLength()
            file.parentFile?.mkdirs()
            var offset = 0L
            var lastCallback = 0L
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        offset += read
                        val now = System.currentTimeMillis()
                        if (now - lastCallback >= minIntervalMillis) {
                            lastCallback = now
                            val current = offset
                            main.post {
                                listener.f(this, 0, current, total)
                                listener.i(this, current, total)
                            }
                        }
                    }
                }
            }
            val length = if (total < 0) offset else total
            main.post {
                listener.f(this, 0, offset, length)
                listener.i(this, offset, length)
            }
        }
    }

    private companion object {
        val client = OkHttpClient()
        val executor = Executors.newCachedThreadPool()
        val main = Handler(Looper.getMainLooper())
    }
}
