package app.util

import android.app.Application
import android.content.Context
import java.lang.ref.WeakReference

/**
 * Holds the context and application for the file selector, whose cache lives in external storage
 * (comvincentfileselectorcache).
 */
object FileSelectorCache {

    private var contextRef: WeakReference<out Context>? = null

    private var applicationRef: WeakReference<Application>? = null

    @JvmStatic
    fun setContext(context: WeakReference<out Context>) {
        contextRef = context
    }

    @JvmStatic
    fun setApplication(application: WeakReference<Application>) {
        applicationRef = application
    }
}
