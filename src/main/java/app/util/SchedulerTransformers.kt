/*
 * Provides one shared transformer that subscribes upstream on the io scheduler and delivers
 * emissions on the Android main thread, for use with compose().
 */
package app.util

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SchedulerTransformers {

    companion object {

        private object IoMainTransformer : ObservableTransformer<Any, Any> {
            override fun apply(upstream: Observable<Any>): ObservableSource<Any> {
                return upstream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
            }
        }
        
        fun <T> ioToMainTransformer(): ObservableTransformer<T, T> {
            // The unchecked cast holds at runtime through erasure, because the transformer only
            // swaps schedulers and never touches the items.
            @Suppress("UNCHECKED_CAST")
            return IoMainTransformer as ObservableTransformer<T, T>
        }
    }
}
